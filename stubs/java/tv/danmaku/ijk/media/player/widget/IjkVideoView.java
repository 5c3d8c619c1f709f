// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.widget.IjkVideoView (not served; a
// renderer): a plain black view that draws no picture. setVideoURI opens the source off the main
// thread through TextureMediaPlayer; the project's listeners hear info 701 (buffering starts), then
// onPrepared, buffering 100% and info 702 (or onError with what -10000 when the source can't be
// opened) on the main thread; the position advances on the real clock while started, and
// onCompletion comes when it reaches a known duration.
package tv.danmaku.ijk.media.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.TextureMediaPlayer;

public class IjkVideoView extends FrameLayout {

    public static boolean isDebug;
    /** Info codes: loading the source starts (701) and ends (702). */
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "IjkVideoView-clock");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private TextureMediaPlayer player;
    private boolean prepared;
    private boolean targetPlaying;
    private boolean forcePause;
    private boolean bufferEnded;
    private boolean useAndroidMediaPlayer;
    private float speed = 1f;
    private ScheduledFuture<?> endCheck;

    public IjkVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Opens the source; options category 4 may hold "seek-at-start" (ms). Headers go with http(s). */
    public void setVideoURI(final Uri uri, final Map<String, String> headers, SparseArray<Map<String, Object>> options) {
        release(false);
        final TextureMediaPlayer opening = new TextureMediaPlayer();
        player = opening;
        Object seekAtStart = options != null && options.get(4) != null ? options.get(4).get("seek-at-start") : null;
        final long startPosition = seekAtStart instanceof Number ? ((Number) seekAtStart).longValue() : 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (player == opening && mOnInfoListener != null) {
                    mOnInfoListener.onInfo(opening, MEDIA_INFO_BUFFERING_START, 0);
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the source's head is read here. Any URL that answers, or file that exists,
                // therefore reaches onPrepared even with no playable media, where a real player
                // fails while decoding.
                final int result = opening.open(uri.toString(), headers);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (player != opening) {
                            return;
                        }
                        if (result != 0) {
                            player = null;
                            if (mOnErrorListener != null) {
                                mOnErrorListener.onError(opening, -10000, result);
                            }
                            return;
                        }
                        prepared = true;
                        opening.setSpeed(speed);
                        opening.seekTo(startPosition);
                        if (mOnPreparedListener != null) {
                            mOnPreparedListener.onPrepared(opening);
                        }
                        if (mBufferingUpdateListener != null) {
                            mBufferingUpdateListener.onBufferingUpdate(opening, 100);
                        }
                        if (mOnInfoListener != null) {
                            mOnInfoListener.onInfo(opening, MEDIA_INFO_BUFFERING_END, 0);
                        }
                        if (targetPlaying && player == opening && !opening.isPlaying()) {
                            start(false);
                        }
                    }
                });
            }
        }, "IjkVideoView-open").start();
    }

    public void start() {
        start(true);
    }

    /** force clears a forced pause; without it a forced pause holds. */
    public void start(boolean force) {
        if (force) {
            forcePause = false;
        }
        if (forcePause) {
            return;
        }
        targetPlaying = true;
        if (prepared && player != null) {
            player.start();
            scheduleEndCheck();
        }
    }

    public void pause() {
        pause(false);
    }

    /** force marks the pause as the user's, which start(false) keeps. */
    public void pause(boolean force) {
        forcePause = force;
        targetPlaying = false;
        if (prepared && player != null) {
            player.pause();
        }
        cancelEndCheck();
    }

    /**
     * A seek made before the source is prepared is dropped here. ijkplayer's IjkVideoView keeps it
     * and applies it once prepared.
     */
    public void seekTo(int position) {
        if (prepared && player != null) {
            player.seekTo(position);
            scheduleEndCheck();
        }
    }

    public int getDuration() {
        // Once prepared, a source whose length is not in its first 256 KB gives 0 here, for
        // example an MP4 whose mvhd box comes later. A player that parses the whole file finds the
        // length.
        return prepared && player != null ? (int) player.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return prepared && player != null ? (int) player.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return prepared && player != null && player.isPlaying();
    }

    public void release(boolean clearTargetState) {
        cancelEndCheck();
        player = null;
        prepared = false;
        if (clearTargetState) {
            targetPlaying = false;
        }
    }

    private void scheduleEndCheck() {
        cancelEndCheck();
        final TextureMediaPlayer playing = player;
        long remaining = playing.getRemainingMillis();
        if (remaining < 0 || !playing.isPlaying()) {
            return;
        }
        endCheck = TIMER.schedule(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (player != playing || !playing.isPlaying()) {
                            return;
                        }
                        if (playing.getRemainingMillis() > 0) {
                            scheduleEndCheck();
                            return;
                        }
                        playing.pause();
                        targetPlaying = false;
                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion(playing);
                        }
                    }
                });
            }
        }, remaining, TimeUnit.MILLISECONDS);
    }

    private void cancelEndCheck() {
        if (endCheck != null) {
            endCheck.cancel(false);
            endCheck = null;
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (prepared && player != null) {
            player.setSpeed(speed);
            scheduleEndCheck();
        }
    }

    public float getSpeed() {
        return speed;
    }

    public boolean isForcePause() {
        return forcePause;
    }

    public void setBufferEnded(boolean bufferEnded) {
        this.bufferEnded = bufferEnded;
    }

    public boolean isBufferEnded() {
        return bufferEnded;
    }

    /** The stand-in has one engine; the choice is only kept. */
    public void setUseAndroidMediaPlayer(boolean useAndroidMediaPlayer) {
        this.useAndroidMediaPlayer = useAndroidMediaPlayer;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public IMediaPlayer.OnPreparedListener getmOnPreparedListener() {
        return mOnPreparedListener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public IMediaPlayer.OnInfoListener getmOnInfoListener() {
        return mOnInfoListener;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        mBufferingUpdateListener = listener;
    }

    public IMediaPlayer.OnBufferingUpdateListener getmBufferingUpdateListener() {
        return mBufferingUpdateListener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }
}

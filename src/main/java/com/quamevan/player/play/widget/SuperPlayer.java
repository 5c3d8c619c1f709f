/*
 * Combines an IjkVideoView and a MediaController, inflated from one layout, into a single player
 * view that also acts as the video's completion and error listener. Every play overload ends in
 * the six-argument one, which puts the resume position into the player options, sets the URI and
 * resets controller state. On completion it compares the controller's last position with the
 * duration and either seeks back and resumes, giving up after repeated early completions, or
 * reports the end to the next-episode and completion listeners. recreateVideoView swaps in a fresh
 * video view, and a connectivity receiver registered through the Activity from initController
 * forwards network changes.
 */
package com.quamevan.player.play.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.NetUtil;
import com.quamevan.player.play.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;

public class SuperPlayer extends RelativeLayout implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, View.OnClickListener {

    private OnNetChangeListener onNetChangeListener;
    private OnNextStageListener onNextStageListener;
    private OnActCompleteListener onActCompleteListener;
    private MediaController.OnPositionChangeListener onPositionChangeListener;

    public interface OnNetChangeListener {
        void onWifi();

        void onMobile();

        void onDisConnect();

        void onNoAvailable();
    }

    public IjkVideoView videoView;

    private NetChangeReceiver netChangeReceiver;

    private Activity activity;

    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private OnTimesErrorComplete onTimesErrorComplete;

    private boolean isNetListener = true;
    /**
     * Passed as what to the error and times-error listeners when early completions have been
     * retried too often.
     */
    private int ERR_CODE_RETRY_FAILED = 2001;

    /**
     * Counts early completions in onCompletion; it is reset to 0 only after the sixth one, so it
     * adds up across separate early completions.
     */
    private int retryCount = 0;
    /**
     * Guards reads and updates of retryCount in onCompletion.
     */
    private Lock retryCountLock = new ReentrantLock();

    public interface OnNextStageListener {
        /**
         * 找自动切换下一集的地方
         */
        boolean onNextStage(boolean fromClick);
    }

    public interface OnTimesErrorComplete {
        void onTimesErrorComplete(IMediaPlayer mp, int what, int extra, long lastPlayPosition);
    }

    public SuperPlayer(Context context) {
        super(context);
        initView();
    }

    public SuperPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SuperPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public MediaController mCustomMediaController;
    private ImageView nextBtn;
    private boolean ifShowNextBtn;

    /**
     * The layout is inflated with this view as its attached parent; the next button is taken from
     * the controller, so the controller must be looked up first.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_super_player, this, true);
        videoView = view.findViewById(R.id.video_view);
        mCustomMediaController = view.findViewById(R.id.view_super_player_controller);
        nextBtn = mCustomMediaController.getImg_next();
        nextBtn.setOnClickListener(this);
        setVideoView();
    }

    /**
     * Runs at construction and again after every recreateVideoView, so the controller and this
     * class's completion and error handling always point at the current video view.
     */
    private void setVideoView() {
        mCustomMediaController.setVideoView(videoView);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
    }

    /**
     * Replaces the current video view with a new instance in the same parent. It copies the
     * prepared, info and buffering listeners plus the forced-pause, buffer-ended and speed state,
     * then gives the old view no-op listeners before releasing it, so any callback it fires while
     * releasing is ignored.
     */
    public void recreateVideoView() {
        if (videoView != null) {
            final IjkVideoView newVideoView = new IjkVideoView(getContext());
            ViewParent parent = videoView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(videoView);
                viewGroup.addView(newVideoView);
            }
            // Listeners are read from the old view before it is given no-op listeners below, so
            // the copies are the caller's real ones.
            newVideoView.setOnPreparedListener(videoView.getmOnPreparedListener());
            newVideoView.setOnInfoListener(videoView.getmOnInfoListener());
            newVideoView.setOnBufferingUpdateListener(videoView.getmBufferingUpdateListener());
            if (videoView.isForcePause()) {
                newVideoView.pause(true);
            }
            newVideoView.setBufferEnded(videoView.isBufferEnded());
            newVideoView.setSpeed(videoView.getSpeed());
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                }
            });
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                    return false;
                }
            });
            videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                    return false;
                }
            });
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                }
            });
            videoView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
                }
            });
            videoView.release(true);

            // The new view has no URI yet, so isHasSetUrl reports false until the next play call.
            hasSetUrl = false;

            mCustomMediaController.stopProgressListener();

            videoView = newVideoView;
            videoView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            setVideoView();
            videoView.requestFocus();
        }
    }

    public void play(String url) {
        play(url, 0);
    }

    public void play(String url, long lastPosition, Map<String, String> headers) {
        play(url, lastPosition, headers, null, true);
    }

    public void play(String url, long lastPosition, Map<String, String> headers, SparseArray<Map<String, Object>> videoOptions) {
        play(url, lastPosition, headers, videoOptions, true);
    }

    public void play(String url, long lastPosition, Map<String, String> headers, SparseArray<Map<String, Object>> videoOptions, boolean isPlay) {
        play(url, lastPosition, headers, videoOptions, isPlay, false);
    }

    /**
     * isPlay is only used for live streams, which are started here; a non-live source is not
     * started by this method and takes its speed from the controller instead.
     */
    public void play(String url, long lastPosition, Map<String, String> headers, SparseArray<Map<String, Object>> videoOptions, boolean isPlay, boolean isLive) {
        if (!isNetListener) {
            unregisterNetReceiver();
        }
        if (videoView != null) {
            if (isLive) {
                // Live mode switches the view away from the Android MediaPlayer before the URI is
                // set.
                applyLiveMode();
            }

            if (videoOptions == null) {
                videoOptions = new SparseArray<>();
            }
            // 4: 播放器参数类别
            if (videoOptions.indexOfKey(4) == -1) {
                videoOptions.put(4, new HashMap<String, Object>());
            }
            videoOptions.get(4).put("seek-at-start", lastPosition);

            if (headers != null) {
                videoView.setVideoURI(Uri.parse(url), headers, videoOptions);
            } else {
                videoView.setVideoURI(Uri.parse(url), null, videoOptions);
            }
            hasSetUrl = true;

            if (!isLive) {
                videoView.setSpeed(mCustomMediaController.getSpeed());
            }
            videoView.setFocusable(false);
            if (isLive) {
                videoView.start(isPlay);
            }

            // Clears the remembered position that onCompletion compares with the duration, and
            // re-enables touch and the unreleased state for the new source.
            mCustomMediaController.resetLastPlayPosition();
            mCustomMediaController.setTouchEnable(true);
            mCustomMediaController.setReleased(false);
        }

    }

    public void applyLiveMode() {
        if (videoView != null) {
            videoView.setUseAndroidMediaPlayer(false);
        }
        mCustomMediaController.showLiveMode();
    }

    public void applyPureMode() {
        mCustomMediaController.showPureMode();
    }

    public void play(String url, long lastPosition) {
        play(url, lastPosition, null);
    }


    @Override
    public void onCompletion(IMediaPlayer mp) {
        // A caller-supplied completion listener takes over entirely, skipping the retry and
        // end-of-play handling below.
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mp);
        } else {
            LogUtil.d(">>>>onCompletion:", mp.getCurrentPosition(), "/", mp.getDuration());
            // A completion more than 5000 ms before the end is treated as a stall. With a duration
            // of 600000 and a last position of 120000, 120000 < 595000, so the view seeks back to
            // 120000; with a last position of 596000, playback counts as finished.
            if (mCustomMediaController.getLastPlayPosition() < videoView.getDuration() - 5000) {
                retryCountLock.lock();
                retryCount++;
                // When the counter reaches 6, ERR_CODE_RETRY_FAILED goes to both error listeners
                // and the counter resets instead of retrying.
                if (retryCount > 5) {
                    if (onErrorListener != null) {
                        onErrorListener.onError(mp, ERR_CODE_RETRY_FAILED, 0);
                    }
                    if (onTimesErrorComplete != null) {
                        onTimesErrorComplete.onTimesErrorComplete(mp, ERR_CODE_RETRY_FAILED, 0, mCustomMediaController.getLastPlayPosition());
                    }
                    retryCount = 0;
                    retryCountLock.unlock();
                    return;
                }
                retryCountLock.unlock();
                videoView.seekTo((int) mCustomMediaController.getLastPlayPosition());
                // Playback resumes only when Wi-Fi is available; otherwise the view stays paused
                // at the restored position.
                if (NetUtil.Companion.isWIFIAvailable(getContext())) {
                    videoView.start();
                } else {
                    videoView.pause();
                }

            } else {
                // 说明是完全播完的，或者数据出错未加载
                if (onActCompleteListener != null) {
                    onActCompleteListener.onComplete(mp);
                }
                // The next-stage listener is called with fromClick false; if it returns false, or
                // no listener is set, the ended state is shown instead.
                if (onNextStageListener == null) {
                    doPlayEndAction();
                } else {
                    if (!onNextStageListener.onNextStage(false)) {
                        doPlayEndAction();
                    }
                }
            }
        }
    }

    /**
     * Leaves the player paused, with the controller shown, the play button in its paused state,
     * both progress bars set to 1000 and progress updates stopped.
     */
    public void doPlayEndAction() {
        videoView.pause(true);
        mCustomMediaController.show(0);
        mCustomMediaController.updatePausePlay(false, true);
        mCustomMediaController.setProgress(1000);
        mCustomMediaController.setSecondProgress(1000);
        mCustomMediaController.stopProgressListener();
    }

    public void setOnNextStageListener(OnNextStageListener onNextStageListener) {
        this.onNextStageListener = onNextStageListener;
    }


    @Override
    public void onClick(View v) {
        // Only the next button is given this click listener in initView; fromClick is true here
        // and the returned value is ignored.
        if (v.getId() == R.id.mediacontroller_play_next) {
            if (onNextStageListener != null) {
                onNextStageListener.onNextStage(true);
            }
        }
    }

    /**
     * visible takes a View visibility constant such as View.GONE.
     */
    public void showNextBtn(int visible) {
        if (nextBtn != null) {
            nextBtn.setVisibility(visible);
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        LogUtil.d(">>>>>onError:", what, extra);
        if (onErrorListener != null) {
            onErrorListener.onError(mp, what, extra);
        }
        // Returns true whatever the listener does, and also when no listener is set.
        return true;
    }

    /**
     * Must be called before registerNetReceiver or unregisterNetReceiver, which register through
     * the stored Activity.
     */
    public void initController(Activity activity) {
        this.activity = activity;
        mCustomMediaController.setActivity(activity);
    }

    public void registerNetReceiver() {
        // The null check stops a second call from registering another receiver; unregistering
        // clears the field so the receiver can be registered again.
        if (netChangeReceiver == null) {
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            netChangeReceiver = new NetChangeReceiver();
            activity.registerReceiver(netChangeReceiver, filter);
        }
    }

    public void unregisterNetReceiver() {
        if (netChangeReceiver != null) {
            activity.unregisterReceiver(netChangeReceiver);
            netChangeReceiver = null;
        }
    }

    public void setOnNetChangeListener(OnNetChangeListener onNetChangeListener) {
        this.onNetChangeListener = onNetChangeListener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    public void setOnTimesErrorComplete(OnTimesErrorComplete onTimesErrorComplete) {
        this.onTimesErrorComplete = onTimesErrorComplete;
    }

    public void setOnPositionChangeListener(MediaController.OnPositionChangeListener onPositionChangeListener) {
        if (mCustomMediaController != null) {
            mCustomMediaController.setOnPositionChangeListener(onPositionChangeListener);
        }
    }

    /**
     * Classifies the connection on each connectivity broadcast as Wi-Fi, mobile (TYPE_MOBILE or
     * any type value of 4 or more), disconnected, or otherwise not available. The network type is
     * read again for each comparison.
     */
    public class NetChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (onNetChangeListener == null) {
                return;
            }
            if (NetUtil.Companion.getNetworkType() == NetUtil.TYPE_WIFI) {
                onNetChangeListener.onWifi();
            } else if (NetUtil.Companion.getNetworkType() == NetUtil.TYPE_MOBILE || NetUtil.Companion.getNetworkType() >= 4) {
                onNetChangeListener.onMobile();
            } else if (NetUtil.Companion.getNetworkType() == NetUtil.TYPE_DISCONNECTED) {
                onNetChangeListener.onDisConnect();
            } else {
                onNetChangeListener.onNoAvailable();
            }

        }
    }

    public interface OnActCompleteListener {
        void onComplete(IMediaPlayer mp);
    }

    public OnActCompleteListener getOnActCompleteListener() {
        return onActCompleteListener;
    }

    public void setOnActCompleteListener(OnActCompleteListener onActCompleteListener) {
        this.onActCompleteListener = onActCompleteListener;
    }

    public boolean isHasSetUrl() {
        return hasSetUrl;
    }

    public IMediaPlayer.OnCompletionListener getOnCompletionListener() {
        return onCompletionListener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    /**
     * Set by play and cleared by recreateVideoView; read through isHasSetUrl.
     */
    private boolean hasSetUrl;
}

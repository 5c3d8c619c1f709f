/*
 * Shows and drives playback controls over an IjkVideoView. setVideoView starts progressRunnable, a
 * loop on the main thread that runs at once and then every 500 ms, calling updateProgress to map
 * the position onto the 0..1000 seek bar and refresh the time labels. While the video plays, that
 * loop also records lastPlayPosition and reports the position to the OnPositionChangeListener
 * through the player adapter. The dragging and released flags make the loop skip its work; only
 * stopProgressListener, also reached through setReleased(true), removes it. Bar visibility follows
 * touches through show, hide and a delayed hideRunnable, and button taps go through onClick, which
 * acts on the video view before telling the OnPauseAndResumeClickListener.
 */
package com.quamevan.player.play.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quamevan.player.common.TextUtil;
import com.quamevan.player.play.R;


import tv.danmaku.ijk.media.player.widget.IjkVideoView;

/**
 * The player's controls over an IjkVideoView: top bar (back), bottom bar (play/pause, next,
 * position, progress 0..1000, duration, speed, quality, episodes) and a screenshot button. A tap
 * shows or hides the bars; while attached to a view the position is read every half second.
 */
public class MediaController extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /** The player as the position listener sees it. */
    public interface MediaPlayerControl {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long position);

        boolean isPlaying();
    }

    public interface OnPositionChangeListener {
        /** Called on each position reading while playing. */
        boolean onPositionChanged(MediaPlayerControl control, long position);
    }

    public interface OnPauseAndResumeClickListener {
        void onPauseClick();

        void onStartClick();
    }

    public static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Order of the speed button's cycle: each tap moves to the next entry and wraps from 2x back
     * to 1x.
     */
    private static final float[] SPEEDS = {1f, 1.25f, 1.5f, 2f};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IjkVideoView videoView;
    private Activity activity;
    private View topBar;
    private View bottomBar;
    private ImageView playPause;
    private ImageView imgNext;
    private SeekBar seekBar;
    private TextView timeCurrent;
    private TextView timeTotal;
    private TextView speedView;
    private float speed = 1f;
    /**
     * Updated only on readings taken while playing, so after a pause it still holds the last
     * played position until resetLastPlayPosition clears it.
     */
    private long lastPlayPosition;
    private boolean touchEnable = true;
    private boolean released;
    /**
     * True while the seek bar thumb is held, so the periodic reading does not move the thumb under
     * the user's finger.
     */
    private boolean dragging;
    private OnPositionChangeListener onPositionChangeListener;
    private OnPauseAndResumeClickListener onPauseAndResumeClickListener;

    /**
     * Adapter handed to the position listener; start and pause pass true to the video view, and
     * seekTo narrows the position to int.
     */
    private final MediaPlayerControl player = new MediaPlayerControl() {
        @Override
        public void start() {
            videoView.start(true);
        }

        @Override
        public void pause() {
            videoView.pause(true);
        }

        @Override
        public long getDuration() {
            return videoView.getDuration();
        }

        @Override
        public long getCurrentPosition() {
            return videoView.getCurrentPosition();
        }

        @Override
        public void seekTo(long position) {
            videoView.seekTo((int) position);
        }

        @Override
        public boolean isPlaying() {
            return videoView.isPlaying();
        }
    };

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Reposts itself, so once started it keeps running every 500 ms until stopProgressListener
     * removes it.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, 500);
        }
    };

    public MediaController(Context context) {
        super(context);
        initView();
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_media_controller, this, true);
        topBar = view.findViewById(R.id.mediacontroller_top);
        bottomBar = view.findViewById(R.id.mediacontroller_bottom);
        playPause = view.findViewById(R.id.mediacontroller_play_pause);
        imgNext = view.findViewById(R.id.mediacontroller_play_next);
        seekBar = view.findViewById(R.id.mediacontroller_seekbar);
        timeCurrent = view.findViewById(R.id.mediacontroller_time_current);
        timeTotal = view.findViewById(R.id.mediacontroller_time_total);
        speedView = view.findViewById(R.id.mediacontroller_speed);
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(this);
        playPause.setOnClickListener(this);
        speedView.setOnClickListener(this);
        view.findViewById(R.id.mediacontroller_back).setOnClickListener(this);
    }

    public void setVideoView(IjkVideoView videoView) {
        this.videoView = videoView;
        startProgressListener();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public ImageView getImg_next() {
        return imgNext;
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Shows the bars; they hide after timeout ms, stay with 0, and take the default when negative.
     */
    public void show(int timeout) {
        topBar.setVisibility(VISIBLE);
        bottomBar.setVisibility(VISIBLE);
        handler.removeCallbacks(hideRunnable);
        // With 0 the bars stay up; with a negative value such as -1 the hide is posted after
        // DEFAULT_TIMEOUT, 3000 ms.
        if (timeout != 0) {
            handler.postDelayed(hideRunnable, timeout < 0 ? DEFAULT_TIMEOUT : timeout);
        }
    }

    public void hide() {
        topBar.setVisibility(GONE);
        bottomBar.setVisibility(GONE);
        // The quality panel is also closed when the bars go, but kept INVISIBLE rather than GONE.
        findViewById(R.id.mediacontroller_quality_container).setVisibility(INVISIBLE);
    }

    public boolean isShowing() {
        return bottomBar.getVisibility() == VISIBLE;
    }

    /** enabled: whether the play/pause button takes taps. */
    public void updatePausePlay(boolean playing, boolean enabled) {
        playPause.setImageResource(playing ? R.drawable.mediacontroller_pause : R.drawable.mediacontroller_play);
        playPause.setEnabled(enabled);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setSecondProgress(int progress) {
        seekBar.setSecondaryProgress(progress);
    }

    public void startProgressListener() {
        // Removing first keeps a single loop running when this is called more than once, as
        // setVideoView and setReleased(false) both do.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    public void stopProgressListener() {
        handler.removeCallbacks(progressRunnable);
    }

    private void updateProgress() {
        // Returning here skips only this reading; the loop still reposts itself and resumes once
        // the flags clear.
        if (videoView == null || released || dragging) {
            return;
        }
        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        // Guards the division while the duration is unknown; for example, position 30000 and
        // duration 120000 give progress 30000 * 1000 / 120000 = 250.
        if (duration > 0) {
            seekBar.setProgress((int) (position * 1000 / duration));
            timeTotal.setText(TextUtil.formatPlayTime(duration));
        }
        timeCurrent.setText(TextUtil.formatPlayTime(position));
        // The listener is called only while playing, and its boolean result is not used.
        if (videoView.isPlaying()) {
            lastPlayPosition = position;
            if (onPositionChangeListener != null) {
                onPositionChangeListener.onPositionChanged(player, position);
            }
        }
    }

    public float getSpeed() {
        return speed;
    }

    public long getLastPlayPosition() {
        return lastPlayPosition;
    }

    public void resetLastPlayPosition() {
        lastPlayPosition = 0;
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    /** A released controller stops reading the position until it is set unreleased. */
    public void setReleased(boolean released) {
        this.released = released;
        if (released) {
            stopProgressListener();
        } else {
            startProgressListener();
        }
    }

    /** Live: no seeking, duration, speed, quality, episodes or next. */
    public void showLiveMode() {
        for (int id : new int[]{R.id.mediacontroller_seekbar, R.id.mediacontroller_time_total, R.id.mediacontroller_speed,
                R.id.mediacontroller_choose_quality, R.id.mediacontroller_choose_episode, R.id.mediacontroller_play_next}) {
            findViewById(id).setVisibility(GONE);
        }
    }

    /** A single video: no quality, episodes or next. */
    public void showPureMode() {
        for (int id : new int[]{R.id.mediacontroller_choose_quality, R.id.mediacontroller_choose_episode, R.id.mediacontroller_play_next}) {
            findViewById(id).setVisibility(GONE);
        }
    }

    public void setOnPositionChangeListener(OnPositionChangeListener onPositionChangeListener) {
        this.onPositionChangeListener = onPositionChangeListener;
    }

    public void setOnPauseAndResumeClickListener(OnPauseAndResumeClickListener onPauseAndResumeClickListener) {
        this.onPauseAndResumeClickListener = onPauseAndResumeClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to views beneath the controller instead of toggling
        // the bars.
        if (!touchEnable) {
            return false;
        }
        // The toggle happens on ACTION_UP; returning true for the down event is what makes the up
        // event arrive here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isShowing()) {
                hide();
            } else {
                show();
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mediacontroller_play_pause) {
            // The state is read before acting, and the icon is set from it inverted, so it does
            // not depend on the video view reporting the new state at once.
            boolean playing = videoView.isPlaying();
            if (playing) {
                player.pause();
            } else {
                player.start();
            }
            updatePausePlay(!playing, true);
            if (onPauseAndResumeClickListener != null) {
                if (playing) {
                    onPauseAndResumeClickListener.onPauseClick();
                } else {
                    onPauseAndResumeClickListener.onStartClick();
                }
            }
            show();
        } else if (id == R.id.mediacontroller_speed) {
            // If the current speed is not in SPEEDS, next stays 0 and the tap sets 1x; otherwise
            // 1.5f at index 2 gives next 3, 2f, and 2f at index 3 gives (3 + 1) % 4 = 0, 1f.
            int next = 0;
            for (int i = 0; i < SPEEDS.length; i++) {
                if (SPEEDS[i] == speed) {
                    next = (i + 1) % SPEEDS.length;
                }
            }
            speed = SPEEDS[next];
            videoView.setSpeed(speed);
            // The label uses the float's text, so 1f reads "1.0x" and 1.25f reads "1.25x".
            speedView.setText(speed + "x");
            show();
        } else if (id == R.id.mediacontroller_back && activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Cancels any pending auto-hide so the bars stay up while dragging.
        dragging = true;
        handler.removeCallbacks(hideRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dragging = false;
        // Multiplying before dividing keeps the precision: duration 120000 and progress 250 seek
        // to 120000 * 250 / 1000 = 30000 ms; show then restarts the hide timer.
        player.seekTo(player.getDuration() * seekBar.getProgress() / 1000);
        show();
    }
}

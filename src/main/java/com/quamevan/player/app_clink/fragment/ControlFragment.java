/*
 * Control page for the selected TV's playback. Every UPnP action runs as a Step on one worker
 * thread through run(), which reports any nonzero error code on the status line, while view
 * updates are posted back through the main-thread handler. play() records the film, then its step
 * sets the URI, plays, optionally seeks to the saved position and starts the once-a-second
 * position loop. mPlayStatus is written on the worker and read on the main thread. setControlData
 * must be called before the fragment is created, since onCreate and onCreateView both use the
 * data.
 */
package com.quamevan.player.app_clink.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.app_clink.R;
import com.quamevan.player.app_clink.comm.CLinkUtils;
import com.quamevan.player.app_clink.comm.Constant;
import com.quamevan.player.app_clink.comm.DeviceEvent;
import com.quamevan.player.app_clink.dlna.ControlDataManager;
import com.quamevan.player.app_clink.dlna.ControlPointWrap;
import com.quamevan.player.app_clink.dlna.DLNAContainer;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.paly.ControlInputData;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 投屏控制: plays the film on the selected TV (DLNAContainer) and drives it: play/pause, seek,
 * volume (DeviceEvent 1615), next episode (ControlDataManager), back (DeviceEvent 1610).
 * The TV's actions run one at a time off the main thread.
 */
public class ControlFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Handed to ControlDataManager in onCreate and played in onCreateView; a later setControlData
     * does not reach the manager.
     */
    private ControlInputData mControlData;
    private ControlDataManager mDataManager;
    /**
     * One thread, so steps run in the order they are queued: a seek never overlaps the Play that
     * play() sends.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so removeCallbacks can cancel its pending post.
     */
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            refreshPosition();
        }
    };
    /**
     * Volatile because setStatus writes it on the worker while onClick reads it on the main
     * thread. INIT and FAILED both make the play button resend the whole film rather than toggle.
     */
    private volatile int mPlayStatus = Constant.ClinkPlayStatus.PLAY_STATUS_INIT;
    private TextView tvTitle, tvStatus, tvPosition, tvDuration;
    private ImageView imgPlay;
    private SeekBar seekBar;

    public void setControlData(ControlInputData data) {
        mControlData = data;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription feeds onDeviceEvent and is undone in onDestroy.
        registerEventBus();
        mDataManager = new ControlDataManager(getContext(), mControlData);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clink_control, container, false);
        tvTitle = (TextView) view.findViewById(R.id.tv_clink_title);
        tvStatus = (TextView) view.findViewById(R.id.tv_clink_status);
        tvPosition = (TextView) view.findViewById(R.id.tv_clink_position);
        tvDuration = (TextView) view.findViewById(R.id.tv_clink_duration);
        imgPlay = (ImageView) view.findViewById(R.id.img_clink_play);
        seekBar = (SeekBar) view.findViewById(R.id.seek_clink);
        Device device = DLNAContainer.getInstance().getSelectedDevice();
        ((TextView) view.findViewById(R.id.tv_clink_device)).setText(device == null ? "" : device.getFriendlyName());
        view.findViewById(R.id.img_back).setOnClickListener(this);
        view.findViewById(R.id.img_clink_next).setOnClickListener(this);
        imgPlay.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Progress is in seconds because refreshPosition sets the bar's max to the
                // duration in seconds; e.g. 3725 becomes 3725000 ms, then "1:02:05".
                final String target = time(bar.getProgress() * 1000L);
                run(new Step() {
                    @Override
                    public int run() {
                        return action("Seek", "Unit", "REL_TIME", "Target", target)
                                ? Constant.ClinkError.LINK_NOERROR : Constant.ClinkError.LINK_SEEK_FAILED;
                    }
                });
            }
        });
        // Each new view sends the film to the TV again.
        play(mControlData);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
        // Removing every callback ends the position loop. Steps already queued still run after
        // shutdown, but run() accepts no new ones.
        mHandler.removeCallbacksAndMessages(null);
        mExecutor.shutdown();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            exit();
        } else if (id == R.id.img_clink_next) {
            run(new Step() {
                @Override
                public int run() {
                    // Looked up on the worker; a null result becomes LINK_NEXT_STAGE_ERROR, which
                    // run() shows as the no-next text.
                    final ControlInputData next = mDataManager.getNextStage(mDataManager.getFilmData());
                    if (next == null) {
                        return Constant.ClinkError.LINK_NEXT_STAGE_ERROR;
                    }
                    // play() touches views, so it goes back to the main thread, where it queues
                    // its own step behind this one.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            play(next);
                        }
                    });
                    return Constant.ClinkError.LINK_NOERROR;
                }
            });
        } else if (id == R.id.img_clink_play) {
            // Toggles from the last status that setStatus recorded.
            if (mPlayStatus == Constant.ClinkPlayStatus.PLAY_STATUS_PLAYING) {
                run(new Step() {
                    @Override
                    public int run() {
                        return setStatus(action("Pause"), Constant.ClinkPlayStatus.PLAY_STATUS_PAUSE,
                                Constant.ClinkError.LINK_PLAY_PAUSE_ERROR);
                    }
                });
            } else if (mPlayStatus == Constant.ClinkPlayStatus.PLAY_STATUS_PAUSE) {
                run(new Step() {
                    @Override
                    public int run() {
                        return setStatus(action("Play", "Speed", "1"), Constant.ClinkPlayStatus.PLAY_STATUS_PLAYING,
                                Constant.ClinkError.LINK_PLAY_FAILED);
                    }
                });
            } else {
                // Covers INIT and FAILED: replays the current film from the data manager.
                play(mDataManager.getFilmData());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceEvent(DeviceEvent event) {
        if (event.mMsgType == 1610) {
            exit();
        } else if (event.mMsgType == 1615) {
            // mMsgData carries the signed volume change as an Integer.
            final int step = (Integer) event.mMsgData;
            run(new Step() {
                @Override
                public int run() {
                    // The reply's CurrentVolume is read through a second lookup of the same action
                    // name after the request succeeds.
                    Action getVolume = action("GetVolume", "Channel", "Master") ? getAction("GetVolume") : null;
                    if (getVolume == null) {
                        return Constant.ClinkError.LINK_PLAY_FAILED;
                    }
                    // Clamped to 0..100, e.g. current 95 with step +10 gives 100, and current 3
                    // with step -5 gives 0.
                    final int volume = Math.max(0, Math.min(100, Integer.parseInt(getVolume.getArgumentValue("CurrentVolume")) + step));
                    if (!action("SetVolume", "Channel", "Master", "DesiredVolume", String.valueOf(volume))) {
                        return Constant.ClinkError.LINK_PLAY_FAILED;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tvStatus.setText(tvStatus.getContext().getString(R.string.clink_volume, volume));
                        }
                    });
                    return Constant.ClinkError.LINK_NOERROR;
                }
            });
        }
    }

    /** Sends the film to the TV (a local file through the control point's web server) and plays it. */
    private void play(final ControlInputData data) {
        // Recorded first so that next-stage and replay work from this film.
        mDataManager.setFilmData(data);
        tvTitle.setText(data.mStageName == null ? data.mFilmName : data.mFilmName + " " + data.mStageName);
        tvStatus.setText(R.string.clink_connecting);
        run(new Step() {
            @Override
            public int run() {
                // Checked on the worker because the selection is read at the moment the step runs.
                if (DLNAContainer.getInstance().getSelectedDevice() == null) {
                    return Constant.ClinkError.LINK_DEVICE_NULL;
                }
                String url = data.mPlayUrl;
                if (CLinkUtils.isLocalUrl(url)) {
                    // The URL sent to the TV is the one startPlay returns, not the local path.
                    url = ControlPointWrap.getInstance().startPlay(url);
                }
                if (!action("SetAVTransportURI", "CurrentURI", url, "CurrentURIMetaData", "")) {
                    return Constant.ClinkError.LINK_PLAY_SETURL;
                }
                int err = setStatus(action("Play", "Speed", "1"), Constant.ClinkPlayStatus.PLAY_STATUS_PLAYING,
                        Constant.ClinkError.LINK_PLAY_FAILED);
                // Resume position: the seek is sent only after Play succeeded and when seconds >
                // 0, and its result is ignored; e.g. 90 s gives "0:01:30".
                long seconds = mDataManager.getPlaySeconds(data);
                if (err == Constant.ClinkError.LINK_NOERROR && seconds > 0) {
                    action("Seek", "Unit", "REL_TIME", "Target", time(seconds * 1000));
                }
                // The position loop starts whether or not playing succeeded.
                mHandler.post(mRefresh);
                return err;
            }
        });
    }

    /** Reads the TV's position every second while the page is shown. */
    private void refreshPosition() {
        // Drops any pending post first, so repeated calls keep a single loop running instead of
        // stacking several.
        mHandler.removeCallbacks(mRefresh);
        run(new Step() {
            @Override
            public int run() {
                if (!action("GetPositionInfo")) {
                    return Constant.ClinkError.LINK_PLAY_GETPOSINFO;
                }
                Action info = getAction("GetPositionInfo");
                // Times that do not parse become 0 through seconds().
                final int position = seconds(info.getArgumentValue("RelTime"));
                final int duration = seconds(info.getArgumentValue("TrackDuration"));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The max is set before the progress, so the progress is not clamped to
                        // the old duration.
                        seekBar.setMax(duration);
                        seekBar.setProgress(position);
                        tvPosition.setText(time(position * 1000L));
                        tvDuration.setText(time(duration * 1000L));
                    }
                });
                return Constant.ClinkError.LINK_NOERROR;
            }
        });
        // Rescheduled on every call regardless of the step's outcome; only exit() and onDestroy
        // stop it.
        mHandler.postDelayed(mRefresh, 1000);
    }

    private void exit() {
        // Stops the position loop before queuing Stop.
        mHandler.removeCallbacksAndMessages(null);
        run(new Step() {
            @Override
            public int run() {
                // Stop's result is ignored. The activity finishes at once, without waiting for
                // this step.
                action("Stop");
                ControlPointWrap.getInstance().stopPlay();
                return Constant.ClinkError.LINK_NOERROR;
            }
        });
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Returns a ClinkError code; LINK_NOERROR means nothing is shown.
     */
    private interface Step {
        int run();
    }

    /** Runs a step on the worker thread; an error shows on the status line (texts through the view's context: the page may have closed by then). */
    private void run(final Step step) {
        // After onDestroy shuts the executor down, steps are dropped, because execute would
        // otherwise throw RejectedExecutionException.
        if (mExecutor.isShutdown()) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final int err = step.run();
                if (err != Constant.ClinkError.LINK_NOERROR) {
                    LogUtil.d("ControlFragment->error=", err);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (err == Constant.ClinkError.LINK_NEXT_STAGE_ERROR) {
                                tvStatus.setText(R.string.clink_no_next);
                            } else {
                                tvStatus.setText(tvStatus.getContext().getString(R.string.clink_failed, err));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * On failure it marks FAILED, so the next play tap resends the film. On success the icon shows
     * pause while playing and play while paused.
     */
    private int setStatus(boolean done, final int status, int err) {
        if (!done) {
            mPlayStatus = Constant.ClinkPlayStatus.PLAY_STATUS_FAILED;
            return err;
        }
        mPlayStatus = status;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean playing = status == Constant.ClinkPlayStatus.PLAY_STATUS_PLAYING;
                tvStatus.setText(playing ? R.string.clink_playing : R.string.clink_paused);
                imgPlay.setImageResource(playing ? R.drawable.mediacontroller_pause : R.drawable.mediacontroller_play);
            }
        });
        return Constant.ClinkError.LINK_NOERROR;
    }

    private static Action getAction(String name) {
        Device device = DLNAContainer.getInstance().getSelectedDevice();
        // Null when no device is selected or the device has no action of that name.
        return device == null ? null : device.getAction(name);
    }

    /** Sends an action (instance 0, then name/value pairs) to the selected TV; true when it was carried out. */
    private static boolean action(String name, String... arguments) {
        Action action = getAction(name);
        if (action == null) {
            return false;
        }
        action.setArgumentValue("InstanceID", "0");
        // Takes arguments as name/value pairs and ignores an odd trailing name; e.g.
        // ("Unit","REL_TIME","Target","0:01:30") sets two arguments.
        for (int i = 0; i + 1 < arguments.length; i += 2) {
            action.setArgumentValue(arguments[i], arguments[i + 1]);
        }
        return action.postControlAction();
    }

    private static String time(long millis) {
        long seconds = millis / 1000;
        // Hours are not wrapped: 3725000 ms gives "1:02:05", and 90000 s would give "25:00:00".
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static int seconds(String time) {
        int seconds = 0;
        try {
            // Drops any fraction after '.' and folds the parts base 60: "1:02:05.500" gives 3725.
            // Empty parts count as 0, and any other non-numeric part makes the result 0.
            for (String part : time.split("\\.")[0].split(":")) {
                seconds = seconds * 60 + (part.isEmpty() ? 0 : Integer.parseInt(part));
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }
}

/*
 * Full-screen host for the control fragment. It reads a serialized ControlInputData extra from the
 * launching intent, hands it to a new ControlFragment and adds that fragment to the layout. Back
 * presses and the hardware volume keys are not acted on here; they are turned into DeviceEvent
 * posts on the default EventBus for subscribers to handle. The activity also requests landscape
 * whenever it is reported in portrait, and it offers a helper that gives the notification volume
 * as a percentage.
 */
package com.quamevan.player.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.quamevan.player.R;
import com.quamevan.player.app_clink.comm.DeviceEvent;
import com.quamevan.player.app_clink.fragment.ControlFragment;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.paly.ControlInputData;

import org.greenrobot.eventbus.EventBus;

public class CLinkControlActivity extends BaseActivity {
    /**
     * Audio service handle, looked up lazily by getCurrentRingValue and reused on later calls.
     */
    public AudioManager AudioMgr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("CLinkControlActivity->onCreate:start=", System.currentTimeMillis());

        setContentView(R.layout.activity_clink_control);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        Intent intent = getIntent();
        // This is null when the launching intent lacks the extra, and it is passed to the fragment
        // unchanged.
        ControlInputData controlInputData =
                (ControlInputData) intent.getSerializableExtra("INTENT_CONTROL_INPUT_DATA");

        ControlFragment controlFragment = new ControlFragment();
        controlFragment.setControlData(controlInputData);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_clink_control, controlFragment).commit();

        LogUtil.d("CLinkControlActivity->onCreate:end=", System.currentTimeMillis());
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back press does not finish the activity. Instead a
        // DeviceEvent carrying code 1610 and the back image id is posted.
        DeviceEvent deviceEvent = new DeviceEvent(1610, R.id.img_back);
        EventBus.getDefault().post(deviceEvent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A change to portrait is undone by requesting landscape again.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up maps to +10 and volume down to -10. For these keys the event is posted and
        // true is returned, which keeps the system from adjusting its own volume. Any other key
        // leaves percent at 0 and falls through to super.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            int percent = 0;
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    percent = 10;
                    break;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    percent = -10;
                    break;
            }

            if (percent != 0) {
                DeviceEvent deviceEvent = new DeviceEvent(1615, percent);
                EventBus.getDefault().post(deviceEvent);
                LogUtil.d("ControlFragment->MSG_CLINK_REQ_CTRL_VOL_BYPHONE post ,  keycode=", keyCode, ",percent=", percent);
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * 获取 铃声大小。
     * -1 ：遇到错误返回。
     */
    protected int getCurrentRingValue() {
        int value = -1;
        if (AudioMgr == null) {
            AudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        if (AudioMgr != null) {
            try {
                int volume = AudioMgr.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                int max = AudioMgr.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
                if (volume >= 0 && max >= volume) {
                    value = (int) (volume * 100.0 / max);
                }

                if (UtilBase.isDebug()) {
                    int[] types = new int[]{AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_SYSTEM
                            , AudioManager.STREAM_RING, AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM
                            , AudioManager.STREAM_NOTIFICATION};


                    for (int i = 0; i < types.length; i++) {
                        int vol = AudioMgr.getStreamVolume(types[i]);
                        LogUtil.d("ControlFragment->ringtype=", types[i], "value = ", vol);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(e, e.getMessage());
            }
        }

        return value;
    }
}

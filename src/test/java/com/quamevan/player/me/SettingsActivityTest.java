package com.quamevan.player.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;

import com.quamevan.player.R;
import com.quamevan.player.activity.SettingsActivity;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.utils.SettingAttributeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 22: a switch of the settings page persists (the page shows it again) for the play screen,
 * which reads it through SettingAttributeUtil; the decoder dialog keeps the decoder chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void switchesAndDecoderPersist() {
        UtilBase.setAppContext(RuntimeEnvironment.getApplication());
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        CompoundButton next = activity.findViewById(R.id.sb_custom_automate_play_next_episode);
        assertEquals(true, next.isChecked());
        next.performClick();
        assertFalse(SettingAttributeUtil.getIsPlayNextAuto());
        CompoundButton reopened = Robolectric.setupActivity(SettingsActivity.class)
                .findViewById(R.id.sb_custom_automate_play_next_episode);
        assertFalse(reopened.isChecked());

        activity.findViewById(R.id.tv_choose_play_setting_coding_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals(0, SettingAttributeUtil.getMediaCodec());
    }
}

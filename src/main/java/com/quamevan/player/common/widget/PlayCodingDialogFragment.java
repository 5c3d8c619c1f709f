/*
 * Shows a two-item single-choice dialog for the decoder and pre-checks the stored choice. On a tap
 * it stores the choice through SettingAttributeUtil, notifies the listener and dismisses.
 */
package com.quamevan.player.common.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.quamevan.player.base.R;
import com.quamevan.player.common.utils.SettingAttributeUtil;

/**
 * Decoder choice of the settings page: hardware (1) or software (0), kept by SettingAttributeUtil.
 */
public class PlayCodingDialogFragment extends BaseDialogFragment {
    /**
     * Maps index to stored code with hardware first (index 0 → 1) and software second (index 1 →
     * 0), matching the item order.
     */
    private static final int[] CODES = {1, 0};
    private NotifyPlayCodingAfterChangeLinstener linstener;

    public interface NotifyPlayCodingAfterChangeLinstener {
        void notifyPlayCodingType(int code);
    }

    /**
     * Holds one listener at a time; a new call replaces the previous one.
     */
    public void setNotifyUiAfterChangeLinstener(NotifyPlayCodingAfterChangeLinstener linstener) {
        this.linstener = linstener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only a stored 1 checks hardware; 0 or any other value checks software.
        int checked = SettingAttributeUtil.getMediaCodec() == 1 ? 0 : 1;
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_play_setting_coding)
                .setSingleChoiceItems(new String[]{getString(R.string.play_coding_hardware), getString(R.string.play_coding_software)},
                        checked, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SettingAttributeUtil.setMediaCodec(CODES[which]);
                                // The code is stored before notifying, so the listener sees the
                                // saved value.
                                if (linstener != null) linstener.notifyPlayCodingType(CODES[which]);
                                dismiss();
                            }
                        })
                .create();
    }
}

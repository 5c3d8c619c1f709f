/*
 * Shows a single-choice dialog of three picture sizes and pre-checks the one stored in
 * SettingAttributeUtil. On a tap it stores the new value, tells the listener and dismisses.
 */
package com.quamevan.player.common.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.quamevan.player.base.R;
import com.quamevan.player.common.utils.SettingAttributeUtil;

/**
 * Picture size choice of the settings page: best fit (0), wrap (2) or match (3), kept by
 * SettingAttributeUtil.
 */
public class PlayAspectPortionDialogFragment extends BaseDialogFragment {
    /**
     * Maps list index to stored value (index 0 → 0, 1 → 2, 2 → 3); the order must match the three
     * item strings.
     */
    private static final int[] POINTS = {0, 2, 3};
    private NotifyAspectPointAfterChangeLinstener linstener;

    public interface NotifyAspectPointAfterChangeLinstener {
        void notifyAspectPoint(int point);
    }

    public void setNotifyAspectPointAfterChangeLinstener(NotifyAspectPointAfterChangeLinstener linstener) {
        this.linstener = linstener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int point = SettingAttributeUtil.getAspectPoint();
        // Inverse of POINTS: a stored 2 checks index 1 and a stored 3 checks index 2, while 0 or
        // any other value checks best fit at index 0.
        int checked = point == 2 ? 1 : point == 3 ? 2 : 0;
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_play_frame)
                .setSingleChoiceItems(new String[]{getString(R.string.choose_play_aspect_point_fit),
                                getString(R.string.choose_play_aspect_point_wrap), getString(R.string.choose_play_aspect_point_match)},
                        checked, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SettingAttributeUtil.setAspectPoint(POINTS[which]);
                                // The value is stored before the listener runs, so a listener
                                // reading SettingAttributeUtil sees the new choice.
                                if (linstener != null) linstener.notifyAspectPoint(POINTS[which]);
                                dismiss();
                            }
                        })
                .create();
    }
}

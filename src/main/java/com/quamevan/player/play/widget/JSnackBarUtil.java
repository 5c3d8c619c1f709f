package com.quamevan.player.play.widget;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.ToastUtils;

/**
 * The player's snackbars, one instance per screen (like common/SnackbarUtil, without its shared
 * static bar). Types: 1 info (blue), 2 confirm (green), 3 warning (orange), 4 alert (red).
 */
public class JSnackBarUtil {
    private static final int[] COLORS = {0xFF2195F3, 0xFF4CAF50, 0xFFFFC107, 0xFFF44336};
    private Snackbar snackbar;

    public void showLongSnackBar(View v, String text, int type) {
        try {
            snackbar = Snackbar.make(v, text, Snackbar.LENGTH_LONG);
            if (type >= 1 && type <= COLORS.length) {
                snackbar.getView().setBackgroundColor(COLORS[type - 1]);
            }
            snackbar.show();
        } catch (IllegalArgumentException e) {
            // no parent to show a snackbar in: the text becomes a toast
            LogUtil.e(e);
            ToastUtils.show(text);
        }
    }
}

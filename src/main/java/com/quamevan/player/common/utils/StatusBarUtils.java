package com.quamevan.player.common.utils;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import com.quamevan.player.common.StatusBarUtil;

/**
 * Status bar colour of a screen, from a colour resource.
 */
public class StatusBarUtils {

    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        if (activity != null) {
            StatusBarUtil.setColor(activity, ContextCompat.getColor(activity, colorResId));
        }
    }
}

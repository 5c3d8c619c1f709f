/*
 * Small helpers that show or hide the up arrow and flatten the shadow under an app bar.
 */
package com.quamevan.player.common.utils;

import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

public class ToolbarUtil
{
    public static void setDisplayBackIcon(ActionBar actionBar, boolean showBack)
    {
        actionBar.setDisplayHomeAsUpEnabled(showBack);
    }

    public static void removeShadow(ActionBar actionBar, Toolbar toolbar)
    {
        actionBar.setElevation(0);
        // View.setElevation exists only from Lollipop on, so older devices keep the toolbar's
        // default elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0);
        }
    }
}

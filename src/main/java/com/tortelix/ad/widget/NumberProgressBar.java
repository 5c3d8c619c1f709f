package com.tortelix.ad.widget;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The page load bar of AdActivity: a horizontal bar of 0-100.
 */
public class NumberProgressBar extends ProgressBar {
    public NumberProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}

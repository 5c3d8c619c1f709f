/*
 * Keeps its own copy of the checked-change listener, so setCheckedForFirst can detach it, change
 * the state silently and reattach it.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * On/off switch of the settings pages. setCheckedForFirst shows a stored value without telling
 * the listener.
 */
public class SwitchButton extends SwitchCompat {
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckedForFirst(boolean checked) {
        // With the listener removed, setChecked fires no callback; the saved listener, possibly
        // null, is put back afterwards.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }
}

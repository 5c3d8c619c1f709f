/*
 * Wraps one PopupWindow around a styled TextView and reuses both for every tip. showTip first
 * clears any tip and pending timer, then shows the new text at the anchor. When a duration is
 * given, it posts a dismiss to the main thread.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * A one-line tip that pops up at a view: below it (alignment BELOW) or over it (ABOVE), moved by
 * the offsets; it goes away after duration ms, or when dismissed.
 */
public class PopupTip {
    public static final int BELOW = 0;
    public static final int ABOVE = 1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PopupWindow window;
    private final TextView text;

    public PopupTip(Context context) {
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xCC333333);
        text.setPadding(16, 8, 16, 8);
        window = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showTip(String message, WeakReference<View> anchorRef, int xOffset, int yOffset, int alignment, int gravity, Integer duration) {
        // The anchor is held weakly; if it has been collected, the call does nothing.
        View anchor = anchorRef.get();
        if (anchor == null) {
            return;
        }
        dismiss();
        text.setText(message);
        // For ABOVE, the anchor's height is subtracted from yOffset, so with yOffset 0 a 40-pixel
        // anchor places the tip's top at the anchor's top instead of its bottom.
        window.showAsDropDown(anchor, xOffset, alignment == ABOVE ? yOffset - anchor.getHeight() : yOffset, gravity);
        if (duration != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, duration);
        }
    }

    public void dismiss() {
        // A null token removes every pending callback, including the timed dismiss of an earlier
        // tip.
        handler.removeCallbacksAndMessages(null);
        if (window.isShowing()) {
            window.dismiss();
        }
    }
}

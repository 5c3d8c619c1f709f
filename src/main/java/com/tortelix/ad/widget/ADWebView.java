/*
 * Records the view-relative coordinates of the last touch-down and touch-up, truncated to int,
 * while leaving all touch handling to WebView.
 */
package com.tortelix.ad.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that keeps where the last touch went down and up (for the ad's click URL).
 */
public class ADWebView extends WebView {
    /**
     * All four stay 0 until the first touch and keep their last values until the next one.
     */
    private int down_x, down_y, up_x, up_y;

    public ADWebView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            down_x = (int) event.getX();
            down_y = (int) event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            up_x = (int) event.getX();
            up_y = (int) event.getY();
        }
        // The event always goes on to WebView, so scrolling and link taps work as usual.
        return super.onTouchEvent(event);
    }

    public int getDown_x() {
        return down_x;
    }

    public int getDown_y() {
        return down_y;
    }

    public int getUp_x() {
        return up_x;
    }

    public int getUp_y() {
        return up_y;
    }
}

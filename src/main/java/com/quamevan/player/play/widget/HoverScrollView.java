/*
 * A ScrollView that passes each new vertical scroll offset to one optional listener, so a caller
 * can react to how far the content has scrolled.
 */
package com.quamevan.player.play.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class HoverScrollView extends ScrollView {
    public HoverScrollView(Context context) {
        super(context);
    }

    public HoverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HoverScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnScrollListener mOnScrollListener = null;

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            // Only the new top offset t reaches the listener; the horizontal and old offsets are
            // dropped, and the call comes after the superclass has updated its own state.
            mOnScrollListener.onScroll(t);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public interface OnScrollListener {
        void onScroll(int t);
    }
}

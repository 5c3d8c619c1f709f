/*
 * LinearLayoutManager with an on/off switch for scrolling. canScrollHorizontally and
 * canScrollVertically return true only when scrollEnable is set and the parent class would scroll
 * on that axis. The binding adapter uses it whenever spanSize is missing or at most 1.
 */
package com.quamevan.player.discovery.presenter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class NestedLinearLayoutManager extends LinearLayoutManager {
    public NestedLinearLayoutManager(Context context) {
        super(context);
    }

    public NestedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public NestedLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public boolean isScrollEnable() {
        return scrollEnable;
    }

    public void setScrollEnable(boolean scrollEnable) {
        this.scrollEnable = scrollEnable;
    }

    /**
     * Starts false, so scrolling stays off until setScrollEnable enables it.
     */
    private boolean scrollEnable = false;

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnable && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnable && super.canScrollVertically();
    }
}

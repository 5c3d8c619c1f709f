/*
 * GridLayoutManager whose scrolling can be turned off. Both canScroll checks require the
 * scrollEnable flag as well as the answer of the parent class, so with the flag off the
 * RecyclerView does not scroll on either axis. DiscoveryBindingAdapter creates it for multi-column
 * lists and sets the flag from the scrollEnable attribute.
 */
package com.quamevan.player.discovery.presenter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class NestedGridLayoutManager extends GridLayoutManager {

    public NestedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public NestedGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public NestedGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public boolean isScrollEnable() {
        return scrollEnable;
    }

    public void setScrollEnable(boolean scrollEnable) {
        this.scrollEnable = scrollEnable;
    }

    /**
     * Defaults to false, so a new instance does not scroll until setScrollEnable(true) is called.
     */
    private boolean scrollEnable = false;

    @Override
    public boolean canScrollHorizontally() {
        return isScrollEnable() && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return isScrollEnable() && super.canScrollVertically();
    }
}

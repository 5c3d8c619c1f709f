/*
 * A ViewPager whose height follows one chosen page. onMeasure measures that page with unbounded
 * height and forces the pager to exactly that size, so it can sit inside a vertically scrolling
 * parent. resetHeight chooses the page and copies the last measured height into the layout params,
 * and the height field carries the value between the two methods.
 */
package com.quamevan.player.play.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class NestedViewPager extends ViewPager {
    /**
     * -1 means no page is chosen, so onMeasure keeps the previous height, which starts at 0.
     */
    private Integer currentP = -1;
    private int height = 0;

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedViewPager(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 测量当前页的高度
        if (currentP != -1 && getChildCount() > currentP) {
            View child = getChildAt(currentP);
            if (child != null) {
                // UNSPECIFIED lets the page report its full content height instead of being
                // clamped to the pager's current height.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = child.getMeasuredHeight();
            }
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void resetHeight(int position) {
        currentP = position;
        if (currentP != -1 && getChildCount() > currentP) {
            // The height written here is the one stored by the most recent onMeasure, not a fresh
            // measurement of the newly chosen page.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            } else {
                layoutParams.height = height;
            }
            this.setLayoutParams(layoutParams);
        }
    }
}

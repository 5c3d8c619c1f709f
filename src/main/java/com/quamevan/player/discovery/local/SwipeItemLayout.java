/*
 * A row view and its touch handler for swipe-to-reveal menus. SwipeItemLayout stretches its
 * content to the full width and lays the menu children just past the right edge, so the menu
 * appears only as scrollX grows. OnSwipeItemTouchListener tracks, across the events of a gesture,
 * the row under the finger and at most one row left open. It takes over a drag once it is clearly
 * horizontal, scrolls the row with the finger within 0 to the menu width, and on release snaps the
 * row open or shut.
 */
package com.quamevan.player.discovery.local;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A list row whose first child is its content and whose other children are a menu laid out past
 * its right edge, on top of each other (the delete button, then its confirm tip): swiping left
 * scrolls the menu in. OnSwipeItemTouchListener gives a RecyclerView's rows that swipe.
 */
public class SwipeItemLayout extends ViewGroup {

    public SwipeItemLayout(Context context) {
        super(context);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Needs at least one child; this first measure uses the parent's specs only to learn the
        // content's natural height.
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With an AT_MOST or UNSPECIFIED height the row takes the content's height, e.g. AT_MOST
        // 500 with content 120 gives 120.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : content.getMeasuredHeight();
        for (int i = 1; i < getChildCount(); i++) {
            // Menu children are forced to the row's height and keep a width from the parent's
            // width spec.
            measureChild(getChildAt(i), widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // The content is measured again to exactly the row's width, so the menu starts precisely
        // at the right edge.
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        getChildAt(0).layout(0, 0, width, b - t);
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            // Every menu child starts at x = width, so the children overlap and stay off-screen
            // until the row scrolls.
            menu.layout(width, 0, width + menu.getMeasuredWidth(), b - t);
        }
    }

    /** The widest shown menu child. */
    public int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            // GONE children do not count: a button of 80 with its tip hidden gives 80, and a
            // visible tip of 200 gives 200.
            if (getChildAt(i).getVisibility() != GONE) {
                width = Math.max(width, getChildAt(i).getMeasuredWidth());
            }
        }
        return width;
    }

    public void open() {
        // Scrolling by the widest shown menu brings that child's right edge to the row's right
        // edge.
        scrollTo(getMenuWidth(), 0);
    }

    /** Scrolls the menu out and hides the tip again. */
    public void close() {
        scrollTo(0, 0);
        // Only a row with more than one menu child treats the last child as a tip to hide; a
        // single-button menu stays visible.
        if (getChildCount() > 2) {
            getChildAt(getChildCount() - 1).setVisibility(GONE);
        }
    }

    /** Shows the last menu child, a TextView, with text over the others. */
    public void showTip(String text) {
        TextView tip = (TextView) getChildAt(getChildCount() - 1);
        tip.setText(text);
        tip.setVisibility(VISIBLE);
    }

    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        private final int touchSlop;
        /**
         * The row under the last ACTION_DOWN, or null when that touch is not on a SwipeItemLayout
         * or only closed another row.
         */
        private SwipeItemLayout touching;
        private SwipeItemLayout opened;
        private float downX;
        private float downY;
        /**
         * The row's scroll at the down, so a drag on an already open row continues from its
         * current offset.
         */
        private int startScroll;
        private boolean swiping;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        /**
         * A horizontal drag on a row is taken over; a touch outside the open row closes it and is
         * used up.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                touching = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                downX = e.getX();
                downY = e.getY();
                swiping = false;
                // A down outside the open row closes it and claims the gesture; because touching
                // is then null, onTouchEvent ignores the rest, so the tap reaches no other row.
                if (opened != null && opened != touching) {
                    opened.close();
                    opened = null;
                    touching = null;
                    return true;
                }
                startScroll = touching == null ? 0 : touching.getScrollX();
            } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && touching != null && !swiping) {
                float dx = Math.abs(e.getX() - downX);
                // Slop 8 with dx 12 and dy 5 starts a swipe; dx 12 and dy 15 does not, and the
                // next MOVE is tested again.
                swiping = dx > touchSlop && dx > Math.abs(e.getY() - downY);
                if (swiping) {
                    // Keeps the RecyclerView's parents from taking the horizontal drag.
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            return swiping;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (touching == null) {
                return;
            }
            int menuWidth = touching.getMenuWidth();
            if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Moving the finger left scrolls further open: startScroll 0 and 50 px left gives
                // 50, which is then clamped, e.g. to a menu width of 80.
                int x = startScroll + (int) (downX - e.getX());
                touching.scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
            } else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                // Releasing past half snaps the row open: with a menu of 80, scroll 41 opens and
                // 40 closes.
                if (touching.getScrollX() > menuWidth / 2) {
                    touching.open();
                    opened = touching;
                } else {
                    touching.close();
                    opened = null;
                }
                swiping = false;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}

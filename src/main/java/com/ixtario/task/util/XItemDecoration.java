/*
 * Reserves divider space in getItemOffsets and paints it in onDraw; both ask before() and after()
 * for the same sizes, so each painted line fills exactly the gap reserved. Sizes and margins are
 * turned from dp into pixels once, in the constructor.
 */
package com.ixtario.task.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider lines of dividerSize dp in dividerColor between the items of a list, in its orientation
 * (0 horizontal, 1 vertical); lastDivider 1 also draws one after the last item, firstDivider 1 one
 * before the first. The margins (dp) inset each line.
 */
public class XItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int size;
    private final boolean lastDivider;
    private final boolean firstDivider;
    private final Paint paint = new Paint();
    private final int marginLeft, marginTop, marginRight, marginBottom;

    public XItemDecoration(Context context, int orientation, int dividerSize, int lastDivider, int firstDivider,
                           int dividerColor, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        float density = context.getResources().getDisplayMetrics().density;
        this.orientation = orientation;
        // Rounded to whole pixels: 1 dp at density 2.75 gives 3 px.
        this.size = Math.round(dividerSize * density);
        this.lastDivider = lastDivider == 1;
        this.firstDivider = firstDivider == 1;
        this.paint.setColor(dividerColor);
        this.marginLeft = Math.round(marginLeft * density);
        this.marginTop = Math.round(marginTop * density);
        this.marginRight = Math.round(marginRight * density);
        this.marginBottom = Math.round(marginBottom * density);
    }

    private int before(int position) {
        return position == 0 && firstDivider ? size : 0;
    }

    /**
     * With 5 items, positions 0 to 3 get size after them and position 4 gets 0 unless lastDivider
     * is set.
     */
    private int after(int position, int count) {
        return position == count - 1 && !lastDivider ? 0 : size;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A view with no adapter position yields -1, so before is 0 and, while the list has items,
        // after is size.
        int position = parent.getChildAdapterPosition(view);
        int before = before(position), after = after(position, state.getItemCount());
        // Only RecyclerView.VERTICAL (1) puts gaps above and below; any other orientation value is
        // treated as horizontal.
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            int before = before(position), after = after(position, state.getItemCount());
            if (orientation == RecyclerView.VERTICAL) {
                // Vertical-list lines span the list's width inside its padding, above the child
                // from top - before to top and below it from bottom to bottom + after.
                int left = parent.getPaddingLeft(), right = parent.getWidth() - parent.getPaddingRight();
                drawLine(c, left, child.getTop() - before, right, child.getTop());
                drawLine(c, left, child.getBottom(), right, child.getBottom() + after);
            } else {
                int top = parent.getPaddingTop(), bottom = parent.getHeight() - parent.getPaddingBottom();
                drawLine(c, child.getLeft() - before, top, child.getLeft(), bottom);
                drawLine(c, child.getRight(), top, child.getRight() + after, bottom);
            }
        }
    }

    private void drawLine(Canvas c, int left, int top, int right, int bottom) {
        // A gap of 0, as before() gives for most items, draws nothing; otherwise the margins inset
        // the rectangle on all four sides.
        if (right > left && bottom > top) {
            c.drawRect(left + marginLeft, top + marginTop, right - marginRight, bottom - marginBottom, paint);
        }
    }
}

/*
 * Looks up one SpecialItem per adapter position: a position-specific item first, then the last-row
 * item, else the default. That item is used both for the offsets that reserve space around each
 * child and for painting that space. getItemOffsets and onDraw both go through itemAt to choose a
 * row's spacings.
 */
package com.quamevan.player.common.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Spacing around each row of a list (left, top, right, bottom), painted in a colour (0: none).
 * Rows can have spacings of their own: by position (addSpecialItem) and for the last row
 * (setEndSpecialItem). With setIfAddLeftStartDecoration a grid row's first item also gets the
 * right spacing on its left. The spacings are given as they fall on screen, whatever the list's
 * orientation.
 */
public class XItemDecoration extends RecyclerView.ItemDecoration {
    private final SpecialItem normal;
    /**
     * Keyed by adapter position; adding twice at one position keeps the later item.
     */
    private final SparseArray<SpecialItem> specialItems = new SparseArray<>();
    private SpecialItem endSpecialItem;
    private boolean ifAddLeftStartDecoration;
    private final Paint paint = new Paint();

    public XItemDecoration(int orientation, int left, int top, int right, int bottom, int color) {
        this.normal = new SpecialItem(left, top, right, bottom, color);
    }

    public XItemDecoration addSpecialItem(SpecialItem item, int position) {
        specialItems.put(position, item);
        return this;
    }

    public void setEndSpecialItem(SpecialItem endSpecialItem) {
        this.endSpecialItem = endSpecialItem;
    }

    public XItemDecoration setIfAddLeftStartDecoration(boolean ifAddLeftStartDecoration) {
        this.ifAddLeftStartDecoration = ifAddLeftStartDecoration;
        return this;
    }

    /**
     * Position-specific items take precedence over the end item, so if position 9 of 10 has its
     * own item, endSpecialItem is not used there. The end item applies only while an adapter is
     * attached.
     */
    private SpecialItem itemAt(RecyclerView parent, int position) {
        SpecialItem item = specialItems.get(position);
        if (item == null && endSpecialItem != null && parent.getAdapter() != null
                && position == parent.getAdapter().getItemCount() - 1) {
            item = endSpecialItem;
        }
        return item != null ? item : normal;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        SpecialItem item = itemAt(parent, position);
        int left = item.left;
        // Applies only to rows using the default spacing in a grid. The first column (span index
        // 0) also takes the right spacing as its left, so with left 0 and right 8 a first-column
        // item gets 8 on both sides.
        if (ifAddLeftStartDecoration && item == normal && parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
            if (manager.getSpanSizeLookup().getSpanIndex(position, manager.getSpanCount()) == 0) {
                left = item.right;
            }
        }
        outRect.set(left, item.top, item.right, item.bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Paints only the visible children, each with the spacing chosen for its own position.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            SpecialItem item = itemAt(parent, parent.getChildAdapterPosition(child));
            // Colour 0 means no painting; the reserved space then shows whatever is behind the
            // list.
            if (item.color == 0) {
                continue;
            }
            paint.setColor(item.color);
            int l = child.getLeft(), t = child.getTop(), r = child.getRight(), b = child.getBottom();
            // The top and bottom bands span the full width including the side spacings, while the
            // side bands fill only the child's height, so each corner is painted once.
            c.drawRect(l - item.left, t - item.top, r + item.right, t, paint);
            c.drawRect(l - item.left, b, r + item.right, b + item.bottom, paint);
            c.drawRect(l - item.left, t, l, b, paint);
            c.drawRect(r, t, r + item.right, b, paint);
        }
    }

    /**
     * The spacings and colour of one row.
     */
    public static class SpecialItem {
        final int left;
        final int top;
        final int right;
        final int bottom;
        final int color;

        public SpecialItem(int left, int top, int right, int bottom, int color) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.color = color;
        }
    }
}

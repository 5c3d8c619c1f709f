/*
 * Draws the normal text and icon first, then, while the badge is shown, a red circle with the
 * number in white bold on top. Every setter stores its value and calls invalidate, so the badge is
 * redrawn on the next frame.
 */
package com.quamevan.player.common.widget.badger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView (text with its icon) with a red numbered badge, at its top right corner or, after
 * setBadgerLeft(true, padding), at padding from its left edge.
 */
public class BadgerImageTextView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isShowBadger;
    private boolean badgerLeft;
    private float badgerPadding;
    /**
     * -1 means no size was set; any value of 0 or below makes onDraw derive the size from the
     * radius.
     */
    private float badgerTextSize = -1;
    private int badgerNumber;

    public BadgerImageTextView(Context context) {
        super(context);
    }

    public BadgerImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgerImageTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBadgerVisibility(boolean show) {
        isShowBadger = show;
        invalidate();
    }

    public void setNumber(int number) {
        badgerNumber = number;
        invalidate();
    }

    public void setBadgerLeft(boolean left, float padding) {
        badgerLeft = left;
        badgerPadding = padding;
        invalidate();
    }

    public void setBadgerTextSize(float textSize) {
        badgerTextSize = textSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isShowBadger) {
            // The radius is a quarter of the shorter side and the circle touches the top edge. A
            // 100×60 view gets radius 15, centred at (85, 15) on the right or at (padding + 15,
            // 15) on the left.
            float radius = Math.min(getWidth(), getHeight()) / 4f;
            float x = badgerLeft ? badgerPadding + radius : getWidth() - radius;
            paint.setColor(Color.RED);
            canvas.drawCircle(x, radius, radius, paint);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(badgerTextSize > 0 ? badgerTextSize : radius + 2);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // A baseline at 1.5 times the radius places the digits roughly in the middle of the
            // circle; the number is drawn with all its digits.
            canvas.drawText(String.valueOf(badgerNumber), x, radius + radius / 2f, paint);
        }
    }
}

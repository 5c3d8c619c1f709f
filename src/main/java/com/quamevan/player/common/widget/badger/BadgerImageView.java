/*
 * Draws the image, then, while the flag set by setBadgerVisibility is on, a red dot over it; the
 * setter invalidates so the change shows on the next draw.
 */
package com.quamevan.player.common.widget.badger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with a red dot at its top right corner while the badge is shown (new content behind
 * the icon).
 */
public class BadgerImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isShowBadger;

    public BadgerImageView(Context context) {
        super(context);
    }

    public BadgerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBadgerVisibility(boolean show) {
        isShowBadger = show;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isShowBadger) {
            // The radius is an eighth of the shorter side and the dot touches the top and right
            // edges, so a 96×96 view gets radius 12 at (84, 12).
            float radius = Math.min(getWidth(), getHeight()) / 8f;
            paint.setColor(Color.RED);
            canvas.drawCircle(getWidth() - radius, radius, radius, paint);
        }
    }
}

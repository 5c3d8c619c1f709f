/*
 * Sends an image button's touches to a RippleUtil and draws the ripple beneath its image. Each
 * constructor builds the helper with sizes taken from this view's current bounds. The background
 * is painted before onDraw runs, so the ripple ends up between the background and the image.
 */
package com.quamevan.player.common.widget.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RippleImageButton extends AppCompatImageButton {

    private RippleUtil rippleUtil;
    private View.OnClickListener onClickListener;

    public RippleImageButton(Context context) {
        super(context);
        init();
    }

    public RippleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        rippleUtil = new RippleUtil() {
            @Override
            public float getRadius() {
                // Integer division of the shorter side: a 48 by 48 button gives 24.
                return (getWidth() > getHeight() ? getHeight() : getWidth()) / 2;
            }

            @Override
            public float getExpandRadius() {
                return getWidth() > getHeight() ? getWidth() : getHeight();
            }

            @Override
            public void invalidateUI() {
                RippleImageButton.this.invalidate();
            }
        };
        rippleUtil.initialize();
    }

    public void setRadius(float radius) {
        rippleUtil.setRadius(radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Must precede super.onDraw, or the ripple would cover the image.
        rippleUtil.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Observed, not consumed: the result of the base class is returned unchanged.
        rippleUtil.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }
}

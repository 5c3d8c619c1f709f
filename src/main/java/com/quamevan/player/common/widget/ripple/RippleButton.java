/*
 * Sends a button's touches to a RippleUtil and draws the ripple beneath its label. The helper is
 * built in each constructor and reads this button's current width and height every time it asks
 * for a size. It redraws the button through invalidateUI.
 */
package com.quamevan.player.common.widget.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RippleButton extends AppCompatButton {

    private RippleUtil rippleUtil;

    public RippleButton(Context context) {
        super(context);
        init();
    }

    public RippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        rippleUtil = new RippleUtil() {
            @Override
            public float getRadius() {
                // Half the shorter side, using integer division before the result becomes a float:
                // a 200 by 81 button gives 40.
                return (getWidth() > getHeight() ? getHeight() : getWidth()) / 2;
            }

            @Override
            public float getExpandRadius() {
                return getWidth() > getHeight() ? getWidth() : getHeight();
            }

            @Override
            public void invalidateUI() {
                RippleButton.this.invalidate();
            }
        };
        rippleUtil.initialize();
    }

    public void setRadius(float radius) {
        rippleUtil.setRadius(radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before super.onDraw so the label paints over the ripple.
        rippleUtil.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper only observes the event; the return value and click handling still come from
        // the button.
        rippleUtil.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }
}

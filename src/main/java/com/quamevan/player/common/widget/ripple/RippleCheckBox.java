/*
 * Sends a check box's touches to a RippleUtil and paints the ripple under the box and its label.
 * The anonymous helper reads this view's width and height on every call, so its sizes follow
 * layout changes. It asks for redraws through invalidateUI, which invalidates the check box.
 */
package com.quamevan.player.common.widget.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RippleCheckBox extends AppCompatCheckBox {

    private RippleUtil rippleUtil;

    public RippleCheckBox(Context context) {
        super(context);
        init();
    }

    public RippleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        rippleUtil = new RippleUtil() {
            @Override
            public float getRadius() {
                return (getWidth() > getHeight() ? getHeight() : getWidth()) / 2;
            }

            @Override
            public float getExpandRadius() {
                // Returns the longer side: 200 for a 200 by 80 check box.
                return getWidth() > getHeight() ? getWidth() : getHeight();
            }

            @Override
            public void invalidateUI() {
                RippleCheckBox.this.invalidate();
            }
        };
        rippleUtil.initialize();
    }

    public void setRadius(float radius) {
        rippleUtil.setRadius(radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Ripple first, then the box and label are drawn over it.
        rippleUtil.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper sees every event, but the base class still decides whether the event is
        // consumed and whether the box toggles.
        rippleUtil.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }
}

/*
 * Gives a relative layout a ripple, run by a RippleUtil. The layout makes itself clickable and
 * turns on its own drawing so that touches and draws reach the helper. A ViewGroup draws its
 * children after onDraw, so the ripple is painted beneath any child views. The helper asks for
 * redraws of the whole layout through invalidateUI.
 */
package com.quamevan.player.common.widget.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class RippleRelativeLayout extends RelativeLayout {

    private RippleUtil rippleUtil;
    private View.OnClickListener onClickListener;

    public RippleRelativeLayout(Context context) {
        super(context);
        init();
    }

    public RippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Makes the base onTouchEvent claim the gesture's first event, so the later move and up
        // events of the same gesture come back here and reach the helper.
        setClickable(true);
        // A ViewGroup skips onDraw unless this is cleared, and the ripple is drawn there.
        setWillNotDraw(false);
        rippleUtil = new RippleUtil() {
            @Override
            public float getRadius() {
                return (getWidth() > getHeight() ? getHeight() : getWidth()) / 2;
            }

            @Override
            public float getExpandRadius() {
                // Longer side: a 300 by 100 layout gives 300.
                return getWidth() > getHeight() ? getWidth() : getHeight();
            }

            @Override
            public void invalidateUI() {
                RippleRelativeLayout.this.invalidate();
            }
        };
        rippleUtil.initialize();
    }

    public void setRadius(float radius) {
        rippleUtil.setRadius(radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Painted before the layout's own content and before its children.
        rippleUtil.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper only watches the event; whether the event is consumed still depends on the
        // base class.
        rippleUtil.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }
}

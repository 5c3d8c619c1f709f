/*
 * Adds a ripple, run by a RippleUtil, to a text view. Each draw paints the ripple first and the
 * text over it. Touches reach the helper before normal text-view handling. Construction throws
 * unless clickable is already set when the constructor runs.
 */
package com.quamevan.player.common.widget.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RippleTextView extends AppCompatTextView {

    private RippleUtil rippleUtil;
    private View.OnClickListener onClickListener;

    public RippleTextView(Context context) {
        super(context);
        init();
    }

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The check happens before the helper exists, so the clickable flag has to come from the
        // XML attributes or style passed to super; setClickable called afterwards does not help.
        if (!isClickable()) {
            throw new IllegalStateException("You should enable clickable");
        }
        rippleUtil = new RippleUtil() {
            @Override
            public float getRadius() {
                // Integer division of the shorter side: a 150 by 41 view gives 20.
                return (getWidth() > getHeight() ? getHeight() : getWidth()) / 2;
            }

            @Override
            public float getExpandRadius() {
                return getWidth() > getHeight() ? getWidth() : getHeight();
            }

            @Override
            public void invalidateUI() {
                RippleTextView.this.invalidate();
            }
        };
        rippleUtil.initialize();
    }

    public void setRadius(float radius) {
        rippleUtil.setRadius(radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn over the ripple.
        rippleUtil.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper only observes the event; touch and click results still come from the base
        // class.
        rippleUtil.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }
}

/*
 * Adds a ripple, run by a RippleUtil, to an image view. Touches reach the helper before normal
 * image-view handling. Each draw paints the ripple first and the image over it. Construction fails
 * unless the view is already clickable.
 */
package com.quamevan.player.common.widget.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RippleImageView extends AppCompatImageView {

    private RippleUtil rippleUtil;
    private View.OnClickListener onClickListener;

    public RippleImageView(Context context) {
        super(context);
        init();
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // This runs inside the constructor, so clickable must come from the attributes or style
        // passed to super; calling setClickable after construction is too late to pass this check.
        if (!isClickable()) {
            throw new IllegalStateException("You should enable clickable");
        }
        rippleUtil = new RippleUtil() {
            @Override
            public float getRadius() {
                // Half the shorter side, with integer division: a 120 by 90 view gives 45.
                return (getWidth() > getHeight() ? getHeight() : getWidth()) / 2;
            }

            @Override
            public float getExpandRadius() {
                return getWidth() > getHeight() ? getWidth() : getHeight();
            }

            @Override
            public void invalidateUI() {
                RippleImageView.this.invalidate();
            }
        };
        rippleUtil.initialize();
    }

    public void setRadius(float radius) {
        rippleUtil.setRadius(radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ripple is painted under the image.
        rippleUtil.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper only watches the event; touch and click results still come from the base
        // class.
        rippleUtil.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }
}

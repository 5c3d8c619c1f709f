/*
 * Keeps the touch point and the current radius, and relies on a subclass to supply the start and
 * end radii and a way to redraw its view. The view forwards touch events to handleTouchEvent and
 * calls draw from its own drawing. A new down cancels the running growth and starts another from
 * the new point.
 */
package com.quamevan.player.common.widget.ripple;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * Touch ripple of the ripple widgets: a translucent circle that grows from the touch point from
 * getRadius() to getExpandRadius() and goes when the touch ends.
 */
public abstract class RippleUtil {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float x, y, radius;

    public abstract float getRadius();

    public abstract float getExpandRadius();

    public abstract void invalidateUI();

    /**
     * Sets the translucent black ripple colour; without this call the paint keeps Paint's default
     * opaque black.
     */
    public void initialize() {
        paint.setColor(0x33000000);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidateUI();
    }

    public void draw(Canvas canvas) {
        // A radius of 0, set when the touch ends, draws nothing.
        if (radius > 0) canvas.drawCircle(x, y, radius, paint);
    }

    public void handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                if (animator != null) animator.cancel();
                // Grows over 300 ms; each frame passes the value to setRadius, which asks the view
                // to redraw.
                animator = ValueAnimator.ofFloat(getRadius(), getExpandRadius()).setDuration(300);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        setRadius((Float) animation.getAnimatedValue());
                    }
                });
                animator.start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (animator != null) animator.cancel();
                setRadius(0);
                break;
        }
    }
}

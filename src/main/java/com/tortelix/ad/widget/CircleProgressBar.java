/*
 * Draws a countdown ring: a translucent dark disc with a white arc that shrinks clockwise from the
 * top as a linear animator moves a fraction from 1 to 0, optionally with the whole seconds left in
 * the middle. setCountdownTime starts a fresh countdown, and the host forwards pause, resume and
 * teardown to the animator.
 */
package com.tortelix.ad.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The countdown of a video ad: a ring that empties over the given seconds, with the seconds left
 * in its middle.
 */
public class CircleProgressBar extends View {
    public enum TextVisibility {Visible, Invisible}

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private TextVisibility textVisibility = TextVisibility.Invisible;
    private ValueAnimator animator;
    private int countdownTime;
    /**
     * Fraction of the countdown still left, 1 at the start and 0 at the end; it scales both the
     * arc's sweep and the number shown.
     */
    private float left = 1f;

    public CircleProgressBar(Context context) {
        super(context);
    }

    public void setProgressTextVisibility(TextVisibility visibility) {
        textVisibility = visibility;
        invalidate();
    }

    public void setCountdownTime(int seconds) {
        countdownTime = seconds;
        // Any earlier countdown is cancelled first so two animators don't both write left.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(1f, 0f).setDuration(seconds * 1000L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                left = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public boolean isAnimRunning() {
        // A paused animator still counts as running, hence the extra check.
        return animator != null && animator.isRunning() && !animator.isPaused();
    }

    public void onPause() {
        if (animator != null) animator.pause();
    }

    public void onResume() {
        if (animator != null) animator.resume();
    }

    public void onDestory() {
        if (animator != null) animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width, and the arc's box is inset by it so the ring stays
        // inside the disc.
        float stroke = getWidth() / 12f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x80000000);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.WHITE);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(oval, -90, 360 * left, false, paint);
        if (textVisibility == TextVisibility.Visible) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(getHeight() / 2.5f);
            paint.setTextAlign(Paint.Align.CENTER);
            // Rounding up shows the seconds not yet fully over: 5 s with left at 0.41 gives
            // ceil(2.05) = 3; subtracting half of descent plus ascent centres the digits
            // vertically.
            canvas.drawText(String.valueOf((int) Math.ceil(countdownTime * left)), getWidth() / 2f,
                    getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}

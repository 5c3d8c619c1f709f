/*
 * Flies a temporary view from the centre of one view toward another inside a container, then
 * removes it. Start and end points are taken from window locations into the container's
 * coordinates and joined by a quadratic path. A linear ValueAnimator walks the path's length,
 * moving and optionally shrinking the body on each frame, and its end listener takes the body out
 * of the container again.
 */
package com.quamevan.player.common.widget.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

public class AnimationUtils {
    /**
     * body must not have a parent yet, since addView throws for a view that already has one;
     * duration is in milliseconds.
     */
    public static void playFlyAddAnimation(View fromView, final ViewGroup container,
                                           final View body, View toView, int duration, final boolean scale,
                                           float arcHeight) {
        container.addView(body);
        body.bringToFront();

        //父容器的坐标
        final int[] parentLocation = new int[2];
        container.getLocationInWindow(parentLocation);
        //取到当前view的坐标
        int[] startLocation = new int[2];
        fromView.getLocationInWindow(startLocation);

        //终点位置坐标
        final int[] endLocation = new int[2];
        toView.getLocationInWindow(endLocation);

        // Coordinates are relative to container, because translations are applied in its space.
        // Example: fromView at window x 300 and 60 wide, container at 100, body 40 wide gives
        // startX = 300 - 100 + 30 - 20 = 210.
        final float startX = startLocation[0] - parentLocation[0] + fromView.getWidth() / 2.0f - body.getWidth() / 2.0f;
        final float startY = startLocation[1] - parentLocation[1] + fromView.getHeight() / 2.0f - body.getHeight() / 2.0f;

        // Unlike the start, no half of toView's size is added here, so the body's centre ends on
        // toView's top-left corner.
        final float toX = endLocation[0] - parentLocation[0] - body.getWidth() / 2.0f;
        final float toY = endLocation[1] - parentLocation[1] - body.getHeight() / 2.0f;

        final Path path = new Path();
        path.moveTo(startX, startY);
        // The control point lies halfway across at the start height, so the curve leaves the start
        // level before bending toward the end.
        path.quadTo((startX + toX) / 2, startY, toX, toY);

        final PathMeasure pathMeasure = new PathMeasure(path, false);
        //播放动画效果
        final float[] currentPos = new float[2];
        // Animated values are distances along the path, from 0 to its full length, which getPosTan
        // maps back to x and y.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = Float.valueOf(animation.getAnimatedValue().toString());
                pathMeasure.getPosTan(value, currentPos, null);
                // Translations offset the body from its layout position, so these points match
                // container coordinates when the body is laid out at the container's origin.
                body.setTranslationX(currentPos[0]);
                body.setTranslationY(currentPos[1]);
                if (scale) {
                    // Scale falls linearly from 1.0 to 0.2 over the duration; halfway through, 1 -
                    // 0.5 * 0.8 = 0.6.
                    float rate = 1.0f - animation.getCurrentPlayTime() * 1.0f / animation.getDuration() * 1.0f * 0.8f;
                    body.setScaleX(rate);
                    body.setScaleY(rate);
                }
            }
        });

        //动画的监听
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling a ValueAnimator also calls onAnimationEnd, so the body is removed on
                // cancel too.
                container.removeView(body);
                body.clearAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        //开始动画
        valueAnimator.start();
    }
}

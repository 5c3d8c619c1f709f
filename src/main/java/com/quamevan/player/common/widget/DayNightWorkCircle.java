/*
 * Animates a small disc that travels clockwise around a thin ring, starting at the top, while both
 * shift through a looping three-color gradient and the disc's lit part waxes and wanes. Each
 * constructor and setProgress call initialize, which makes fresh paints and builds the 360-entry
 * gradient on a worker thread. The first onDraw after that sizes everything from the measured
 * width through init. startDayNightWork drives a Handler loop that, every 20 ms, advances degree,
 * recolors the paints, moves the disc center and invalidates; stopWork ends that loop. The handler
 * only moves the disc after a draw has set isInited.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DayNightWorkCircle extends View {

    /**
     * Ring center, ring radius and disc radius, all set by init from the measured width.
     */
    private float cx, cy, bigRadius, smallRadius;

    private int width, height;
    /**
     * False until onDraw has run init and drawn once. The handler skips its update while it is
     * false, and setProgress clears it so the next draw re-sizes the view and puts the disc back
     * at the top.
     */
    private boolean isInited = false;
    private Paint bigCirclePaint, sunMoonPaint;
    private PorterDuffXfermode porterDuffXfermode;

    /**
     * Position of the disc along the ring in degrees, clockwise from the top. The handler keeps it
     * in 0..359, and onDraw uses it to pick the crescent shape.
     */
    private int degree = 1;
    private int color;

    private MHandler handler;

    public DayNightWorkCircle(Context context) {
        super(context);
        initialize();
    }

    public DayNightWorkCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public DayNightWorkCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Clears isInited so the next onDraw re-runs init, which resets the paint colors and the disc
     * position; it then builds fresh paints and a fresh gradient.
     */
    public void setProgress(int progress){
        isInited = false;
        initialize();
    }

    public void initialize() {
        bigCirclePaint = new Paint();
        sunMoonPaint = new Paint();
        invalidate();
        // The gradient is built off the UI thread and published through the volatile moonColors
        // field; until it is there, getColor returns the default color.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int col1 = Color.parseColor("#EEB422");
                int col2 = Color.parseColor("#1663cb");
                int col3 = Color.parseColor("#47a51e");
                int[] array = {col1, col2, col3};
                List<Integer> moonColors = new ArrayList<>();
                // Three segments of 360 / 3 = 120 steps each, with the last one wrapping back to
                // the first color, give exactly the 360 entries that getColor requires.
                for (int i = 0; i < array.length; i++) {
                    if (i == (array.length - 1)) {
                        moonColors.addAll(color_step(array[i], array[0], 360 / array.length));
                    } else {
                        moonColors.addAll(color_step(array[i], array[i + 1], 360 / array.length));
                    }
                }
                DayNightWorkCircle.this.moonColors = moonColors;
            }
        }).start();
    }

    /**
     * Current disc center, written by init and by the handler and read by onDraw.
     */
    float sCx = 0, sCy = 0;

    @Override
    synchronized protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isInited) {
            init(canvas);
        }
        int angle = degree;
        canvas.drawCircle(cx, cy, bigRadius, bigCirclePaint);
        // An offscreen layer, so the DST_OUT pass below only erases the disc drawn into it and
        // leaves the ring already on the canvas untouched.
        int saveCount = canvas.saveLayer(0, 0, width , height , null,
                Canvas.MATRIX_SAVE_FLAG |
                        Canvas.CLIP_SAVE_FLAG |
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                        Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawCircle(sCx, sCy, smallRadius, sunMoonPaint);
        //将setXfermode设置成PorterDuff.Mode.DST_OUT，
        // 该模式用于计算源图像和被画图像相交的剩下的部分的透明度，
        // 被保留的部分被处理成透明色，其他的不重叠的图像还是保持原有状态不变。
        sunMoonPaint.setXfermode(porterDuffXfermode);
        // A second disc of the same radius, offset to the right by between r/2 and 2r, erases part
        // of the first disc to form the phase. For an angle a up to 180, the offset is r/2 +
        // 1.5r·(180−a)/180. It shrinks from 2r at 0, where the discs just touch and the full disc
        // shows, to r/2 at 180, where a thin sliver is left; past 180 it grows back. With r = 5
        // and a = 90 the offset is 2.5 + 7.5·0.5 = 6.25.
        float innnerDx = smallRadius / 2;
        if (angle <= 180) {
            float cx = sCx + innnerDx + (smallRadius * 2 - innnerDx) * ((180 - angle) / 180F);
            canvas.drawCircle(cx, sCy, smallRadius, sunMoonPaint);
        } else {
            float cx = sCx + innnerDx + (smallRadius * 2 - innnerDx) * ((180 - (360 - angle)) / 180F);
            canvas.drawCircle(cx, sCy, smallRadius, sunMoonPaint);
        }
        // Cleared again so that the next frame's first disc is drawn normally.
        sunMoonPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
        isInited = true;
    }

    /**
     * Needs a measured size, so it runs from onDraw rather than from a constructor. For a view 200
     * px wide: smallRadius is 5, bigRadius is 95 so the disc stays inside the bounds, the stroke
     * width is 1, and the disc starts at the top of the ring (cy − 95).
     */
    private void init(Canvas canvas) {
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        smallRadius = width / 40F;
        bigRadius = width / 2F - smallRadius;
        cx = width / 2F;
        cy = height / 2F;
        sCx = cx;
        sCy = cy - bigRadius;
        sunMoonPaint.setAntiAlias(true);
        int color = Color.parseColor("#EEB422");
        sunMoonPaint.setColor(color);
        bigCirclePaint.setAlpha(200);
        bigCirclePaint.setAntiAlias(true);
        bigCirclePaint.setStyle(Paint.Style.STROKE);
        bigCirclePaint.setStrokeWidth(smallRadius / 5F);
        bigCirclePaint.setColor(color);
        porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Maps a degree to the gradient entry one step ahead: degrees 0..358 give indices 1..359, and
     * 359 wraps to index 1. It falls back to the default color until the worker thread has
     * published all 360 entries.
     */
    public int getColor(int degree) {
        int nextColor = 0;
        if (degree < 359) {
            nextColor = degree + stepDegree;
        } else {
            nextColor = stepDegree;
        }
        int defaultColor = Color.parseColor("#EEB422");
        return ((moonColors != null && moonColors.size() == 360) ? moonColors.get(nextColor) : defaultColor);
    }

    /**
     * Volatile because the worker thread in initialize writes it and the UI thread reads it.
     */
    private volatile List<Integer> moonColors;

    /**
     * Linear RGB interpolation that returns steps colors, starting one step past start_color and
     * ending exactly on end_color, with each channel rounded to the nearest value. Going from red
     * 0 to red 120 over 120 steps gives dr = 1, so the red values run 1, 2, … 120. Color.rgb makes
     * every entry opaque.
     */
    public List<Integer> color_step(int start_color, int end_color, int steps) {
        List<Integer> colors = new ArrayList<>();
        int sR = Color.red(start_color);
        int sG = Color.green(start_color);
        int sB = Color.blue(start_color);
        int eR = Color.red(end_color);
        int eG = Color.green(end_color);
        int eB = Color.blue(end_color);
        float dr = (eR - sR) / (float) steps;
        float dg = (eG - sG) / (float) steps;
        float db = (eB - sB) / (float) steps;
        float lastR = sR, lastG = sG, lastB = sB;
        for (int i = 0; i < steps; i++) {
            lastR += dr;
            lastG += dg;
            lastB += db;
            colors.add(Color.rgb((int) (lastR + 0.5), (int) (lastG * 1.0 + 0.5), (int) (lastB * 1.0 + 0.5)));
        }
        return colors;
    }

    private static final int stepDegree = 1;

    /**
     * Static nested, so it reaches the view only through its explicit field. It runs on the Looper
     * of the thread that created it in startDayNightWork.
     */
    private static class MHandler extends Handler {

        /**
         * Cleared by message 2. A pending tick that sees it false does not reschedule, which ends
         * the loop.
         */
        private boolean goOnWorking = true;

        private DayNightWorkCircle dayNightWorkCircle;

        private MHandler(DayNightWorkCircle dayNightWorkCircle) {
            this.dayNightWorkCircle = dayNightWorkCircle;
        }

        @Override
        public void handleMessage(Message msg) {
            float nsCx = 0, nsCy = 0;
            switch (msg.what) {
                case 0:
                    // No break here: message 0 re-enables the loop and falls through to run the
                    // first tick at once.
                    goOnWorking = true;
                case 1:
                    if (goOnWorking) {
                        if (this.dayNightWorkCircle.isInited) {
                            // Advances one degree per tick and wraps 359 to 0; at one tick per 20
                            // ms, a full turn takes at least 7.2 s.
                            this.dayNightWorkCircle.degree++;
                            if (this.dayNightWorkCircle.degree >= 360) {
                                this.dayNightWorkCircle.degree = 0;
                            }
                            this.dayNightWorkCircle.color = this.dayNightWorkCircle.getColor(this.dayNightWorkCircle.degree);
                            this.dayNightWorkCircle.sunMoonPaint.setColor(this.dayNightWorkCircle.color);
                            this.dayNightWorkCircle.bigCirclePaint.setColor(this.dayNightWorkCircle.color);
                            this.dayNightWorkCircle.bigCirclePaint.setAlpha(200);
                            // All four branches reduce to x = cx + R·sin θ and y = cy − R·cos θ,
                            // which moves clockwise on screen from the top because y grows
                            // downward. With θ = 90 the disc is at (cx + R, cy); with θ = 180 it
                            // is at (cx, cy + R).
                            if (this.dayNightWorkCircle.degree <= 90) {
                                nsCx = this.dayNightWorkCircle.cx + (float) (this.dayNightWorkCircle.bigRadius * Math.sin(this.dayNightWorkCircle.degree / 180.0 * Math.PI));
                                nsCy = this.dayNightWorkCircle.cy - (float) (this.dayNightWorkCircle.bigRadius * Math.cos(this.dayNightWorkCircle.degree / 180.0 * Math.PI));
                            } else if (this.dayNightWorkCircle.degree < 180) {
                                nsCx = this.dayNightWorkCircle.cx + (float) (this.dayNightWorkCircle.bigRadius * Math.cos((this.dayNightWorkCircle.degree - 90) / 180.0 * Math.PI));
                                nsCy = this.dayNightWorkCircle.cy + (float) (this.dayNightWorkCircle.bigRadius * Math.sin((this.dayNightWorkCircle.degree - 90) / 180.0 * Math.PI));
                            } else if (this.dayNightWorkCircle.degree < 270) {
                                nsCx = this.dayNightWorkCircle.cx - (float) (this.dayNightWorkCircle.bigRadius * Math.sin((this.dayNightWorkCircle.degree - 180) / 180.0 * Math.PI));
                                nsCy = this.dayNightWorkCircle.cy + (float) (this.dayNightWorkCircle.bigRadius * Math.cos((this.dayNightWorkCircle.degree - 180) / 180.0 * Math.PI));
                            } else {
                                nsCx = this.dayNightWorkCircle.cx - (float) (this.dayNightWorkCircle.bigRadius * Math.cos((this.dayNightWorkCircle.degree - 270) / 180.0 * Math.PI));
                                nsCy = this.dayNightWorkCircle.cy - (float) (this.dayNightWorkCircle.bigRadius * Math.sin((this.dayNightWorkCircle.degree - 270) / 180.0 * Math.PI));
                            }
                            this.dayNightWorkCircle.sCx = nsCx;
                            this.dayNightWorkCircle.sCy = nsCy;
                            this.dayNightWorkCircle.invalidate();
                        }

                        // Scheduled even when isInited is false, so the loop keeps waiting for the
                        // first draw instead of stopping.
                        this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DayNightWorkCircle.MHandler.this.sendEmptyMessage(1);
                            }
                        }, 20);
                    }
                    break;
                case 2:
                    goOnWorking = false;
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Removes all pending ticks and messages first, so a repeated call does not run two loops at
     * once. It must be called on a thread with a Looper, because the handler binds to that thread.
     */
    public void startDayNightWork() {
        if (handler == null) {
            handler = new MHandler(this);
        }
        handler.removeCallbacksAndMessages(null);
        handler.goOnWorking = true;
        handler.sendEmptyMessage(0);
    }

    /**
     * Queues message 2 behind any pending tick; the loop stops at the next tick that sees
     * goOnWorking false.
     */
    public void stopWork() {
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
    }
}

/*
 * Custom View that draws a rounded bar with a left-to-right progress fill and centered text,
 * showing the progress as a percent whenever the text is empty. Colors are kept as color resource
 * ids and resolved on every draw. Paints and shapes are built lazily on the first draw after a
 * size change, and each setter invalidates so the next onDraw picks up the change.
 */
package com.quamevan.player.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.quamevan.player.base.R;
import com.quamevan.player.common.TextUtil;

public class ProgressTextButton extends View {
    private int width;
    private int height;
    private int progress;
    private String text = "";
    private Paint textPaint;
    private Paint backPaint;

    private RectF progressRectF;
    private RectF backRectF;
    /**
     * backColor, progressColor and textColor hold color resource ids, not ARGB values; 0 means
     * unset, and init substitutes a default.
     */
    private int backColor;
    private int progressColor;
    private Path clippath;
    private float round;
    private boolean isInited;
    private PorterDuffXfermode src_atop_PorterDuffXfermode;
    private int textColor;

    public ProgressTextButton(Context context) {
        super(context);
        invalidate();
    }

    public ProgressTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // new Handler() binds to the constructing thread's looper, so this constructor must run on
        // a looper thread; the delayed invalidate forces another draw half a second after
        // inflation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 500L);
    }

    public ProgressTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        invalidate();
    }


    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {

        // init needs the measured size, so it runs on the first draw instead of in a constructor.
        if (!isInited) {
            init(canvas);
        }
        // Drawing into an offscreen layer lets SRC_ATOP paint the progress only where the rounded
        // background already has pixels, so the fill keeps the rounded corners.
        int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        textPaint.setColor(getResources().getColor(textColor));
        backPaint.setColor(getContext().getResources().getColor(backColor));
        // Fill width scales with progress: 40 on a 200 px wide button gives a rect from 0 to 80.
        progressRectF.set(0, 0, width * (progress / 100.0f), height);
        canvas.drawRoundRect(backRectF, round, round, backPaint);

        backPaint.setXfermode(src_atop_PorterDuffXfermode);
        if (progressColor != 0) {
            backPaint.setColor(getContext().getResources().getColor(progressColor));
        }
        canvas.drawRect(progressRectF, backPaint);
        backPaint.setXfermode(null);

        if (TextUtil.isEmpty(text)) {
            // The baseline sits a fifth of the height below center; with a text size of half the
            // height, height 50 gives size 25 and baseline 35.
            canvas.drawText(progress + "%", width / 2.0f, height / 2.0f + height / 5.0f, textPaint);
        } else {
            canvas.drawText(text, width / 2.0f, height / 2.0f + height / 5.0f, textPaint);
        }
        canvas.restoreToCount(saveCount);
        super.onDraw(canvas);
    }

    private void init(Canvas canvas) {
        if (progressColor == 0) {
            progressColor = R.color.colorGreen;
        }
        if (backColor == 0) {
            backColor = R.color.light_grey;
        }
        if (textColor == 0) {
            textColor = R.color.white;
        }

        isInited = true;
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Corner radius is a fifth of the height, 10 for a 50 px tall button.
        round = height / 5.0f;

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(textColor));
        textPaint.setTextSize(height / 2.0f);
        textPaint.setTextAlign(Paint.Align.CENTER);

        backPaint = new Paint();
        backPaint.setAntiAlias(true);

        progressRectF = new RectF(0, 0, 0, 0);
        backRectF = new RectF(0, 0, width, height);
        clippath = new Path();
        clippath.addRoundRect(backRectF, round, round, Path.Direction.CCW);
        src_atop_PorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    }


    public synchronized void setProgressCorlor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }


    public synchronized void setBackCorlor(int backColor) {
        this.backColor = backColor;
        invalidate();
    }

    public synchronized void setTextCorlor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Forces init to run again on the next draw, because the paints, rects and radius are all
        // derived from the size.
        isInited = false;
    }

    @Override
    public void onWindowSystemUiVisibilityChanged(int visible) {
        super.onWindowSystemUiVisibilityChanged(visible);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }
}

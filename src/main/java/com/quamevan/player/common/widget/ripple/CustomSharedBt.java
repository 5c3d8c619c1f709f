/*
 * Adds two overlays to a text view: a red circular badge near its top-right corner, switched by
 * setBadgerVisibility, and a ripple run by a RippleUtil. Touches go to the ripple helper first,
 * then to normal text-view handling. Each draw paints the text, then the badge, then the ripple,
 * so both overlays sit above the text. Badge size and position are measured once, on the first
 * draw, because the view has no size while it is being constructed.
 */
package com.quamevan.player.common.widget.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomSharedBt extends AppCompatTextView {

    private boolean initialized;
    private boolean isShowBadger;
    private Paint paint;
    private int width;
    private int height;
    private int badgerWidth;
    private int badgerX;
    private int badgerY;
    /**
     * Divides the shorter side to give the badge radius; it is read only on the first draw.
     */
    private int zoom_multiple = 8;//放大比例

    private RippleUtil rippleUtil;

    public CustomSharedBt(Context context) {
        super(context);
        initValues();
    }

    public CustomSharedBt(Context context, AttributeSet attrs) {
        super(context, attrs);
        initValues();
    }

    public CustomSharedBt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initValues();
    }

    public void setBadgerVisibility(boolean isShowBadger){
        this.isShowBadger = isShowBadger;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Must run before drawBadger, which uses the badge position and radius it fills in.
        init();
        drawBadger(canvas);
        rippleUtil.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rippleUtil.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private void init(){
        if(!initialized){
            paint.setAntiAlias(true);
            width = getWidth();
            height = getHeight();
            // Example: a 200 by 80 view gives 80 / 8 = 10. A zoom multiple of 0 makes this throw
            // ArithmeticException.
            badgerWidth = (width>height?height:width)/zoom_multiple;
            initialized = true;
            // The centre sits one radius in from the right and top edges, so the circle touches
            // both; radius 10 on a 200-wide view puts it at (190, 10).
            badgerX = width - badgerWidth;
            badgerY = badgerWidth;
        }
    }

    public void drawBadger(Canvas canvas){
        if(isShowBadger){
            paint.setColor(Color.RED);
            canvas.drawCircle(badgerX,badgerY,badgerWidth,paint );
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(badgerWidth + 2);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    private void initValues() {
        paint = new Paint();
        rippleUtil = new RippleUtil() {
            @Override
            public float getRadius() {
                return (getWidth() > getHeight() ? getHeight() : getWidth()) / 2;
            }

            @Override
            public float getExpandRadius() {
                return getWidth() > getHeight() ? getWidth() : getHeight();
            }

            @Override
            public void invalidateUI() {
                CustomSharedBt.this.invalidate();
            }
        };
        rippleUtil.initialize();
    }

    /**
     * Has an effect only if called before the first draw, because the badge radius is fixed then.
     */
    public void setZoomMultiple(int zoomMultiple){
        zoom_multiple = zoomMultiple;
    }

    public void setRadius(float radius) {
        rippleUtil.setRadius(radius);
    }
}

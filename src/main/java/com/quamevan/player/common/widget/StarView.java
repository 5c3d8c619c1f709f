/*
 * Draws a five-star rating row from bitmaps. Whole points become yellow stars and the remaining
 * places gray stars. A left-half crop of the yellow star is painted over the first gray star when
 * the rating has a fractional part. The measured size is the yellow star's size plus padding, with
 * a 5px gap after each star, unless the spec is EXACTLY. The rating comes from the rating
 * attribute or from setRating, and either one triggers a redraw.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.quamevan.player.common.BitmapUtil;
import com.quamevan.player.common.R;

public class StarView extends View {

    public static final int MAX_STAR = 5;
    Bitmap starYellow;
    Bitmap starGray;
    Bitmap starHalfYellow;
    Paint paint;
    float mRating;
    int starWidth;
    int starHeight;
    int gap;

    public StarView(@NonNull Context context) {
        this(context, null);
    }

    public StarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StarView);
        mRating = typedArray.getFloat(R.styleable.StarView_rating, 0.0f);
        typedArray.recycle();
        init();
    }

    private void init() {
        paint = new Paint();
        starYellow = BitmapFactory.decodeResource(getResources(), R.mipmap.star_yellow);
        starGray = BitmapFactory.decodeResource(getResources(), R.mipmap.star_grey);
        // The half star is the left half of the yellow bitmap, with the width rounded down. For
        // example, a 41px star gives a 20px half.
        starHalfYellow = BitmapUtil.crop(starYellow, 0, 0, (int) (starYellow.getWidth() / 2f), starYellow.getHeight());
        starWidth = starYellow.getWidth();
        starHeight = starYellow.getHeight();
        // The gap is in raw pixels, not dp.
        gap = 5;
        invalidate();
    }

    public void setRating(float rating) {
        this.mRating = rating;
        invalidate();
    }

    public void setGrayStar(int resId, int mode) {
        // Only the gray bitmap changes. The measurement and spacing still come from the yellow
        // star's size.
        starGray = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int mHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The gap is counted after the last star as well. For example, a 40px star with no padding
        // gives (40 + 5) * 5 = 225.
        int width = getPaddingLeft() + (starWidth + gap) * MAX_STAR + getPaddingRight();
        int height = getPaddingTop() + starHeight + getPaddingBottom();
        setMeasuredDimension(mWidthMode == MeasureSpec.EXACTLY ? mWidth : width, mHeightMode == MeasureSpec.EXACTLY ? mHeight : height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clamps the rating to the range 0 to 5 for counting stars.
        float rating = mRating < 0 ? 0 : mRating > MAX_STAR ? MAX_STAR : mRating;
        int left = getPaddingLeft();
        int top = getPaddingTop();


        // The cast truncates, so a rating of 3.5 draws three yellow stars at 0, 45 and 90 for a
        // 40px star.
        int cntY = (int) rating;
        for (int i = 0; i < cntY; i++) {
            canvas.drawBitmap(starYellow, left, top, paint);
            left = left + starWidth + gap;
        }
        // A full rating draws no gray stars and no half star.
        if (rating==MAX_STAR){
            return;
        }
        for (int i = cntY; i < MAX_STAR; i++) {
            canvas.drawBitmap(starGray, left, top, paint);
            left = left + starWidth + gap;
        }
        if (mRating - cntY > 0) {
            // Any fraction above zero draws a half star, so 3.2 and 3.9 look the same. For 3.5
            // with 40px stars, the half star lands at 135, on the first gray star.
            canvas.drawBitmap(starHalfYellow, getPaddingLeft() + cntY * (starWidth + gap), top, paint);
        }

    }
}

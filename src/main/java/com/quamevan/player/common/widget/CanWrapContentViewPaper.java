/*
 * A ViewPager whose height can follow its content. After the normal measure, each child is
 * measured with the pager's own specs and the tallest result, limited by the height spec, becomes
 * the pager's measured height.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.quamevan.player.common.LogUtil;

public class CanWrapContentViewPaper extends ViewPager
{
    public CanWrapContentViewPaper(Context context)
    {
        super(context);
    }

    public CanWrapContentViewPaper(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    boolean invalidOnce = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When invalidOnce is true, this pass keeps the size from super.onMeasure and clears the
        // flag, so the next pass measures the children again.
        if(invalidOnce) {
            invalidOnce = false;
            return;
        }
        
        LogUtil.d("onMeasure");
        int height = 0;
        for(int i = 0; i < getChildCount(); i ++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, heightMeasureSpec);
            int h = measureHeight(heightMeasureSpec, child);
            if(h > height) {
                height = h;
            }
        }
        // With no children the height becomes 0.
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    /**
     * EXACTLY returns the spec size; AT_MOST caps the child's height, so a 500 limit gives 320 for
     * a 320 child and 500 for a 600 child; UNSPECIFIED returns the child's height as it is.
     */
    private int measureHeight(int heightMeasureSpec, View view)
    {
        int result = 0;
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        
        if(hMode == MeasureSpec.EXACTLY) {
            result = hSize;
        } else {
            result = (null == view) ? 0 : view.getMeasuredHeight();
            if(hMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, hSize);
            }
        }
        
        return result;
    }
}

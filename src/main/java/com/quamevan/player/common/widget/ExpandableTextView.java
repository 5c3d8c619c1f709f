/*
 * Shows text cut to defaultShowLines lines and ending in a colored expand marker, or the whole
 * text ending in a colored collapse marker. It switches between the two when a finger lifts within
 * the bottom 1.5 line heights of the content area. setExpandableText stores the builder and its
 * plain text. makeExpandableText then measures fullText with a StaticLayout at the content width
 * and rewrites that same builder with the chosen form. The layout is cached and rebuilt when the
 * width changes; while the width is still 0 nothing is set, and the first onLayout with a positive
 * width does the first pass.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quamevan.player.common.R;

/**
 * 可以扩展收起的textView
 */
public class ExpandableTextView extends AppCompatTextView implements View.OnClickListener {
    /**
     * 记录是否展开了
     */
    private boolean expanded = false;
    /**
     * 收起字符串
     */
    String expandedTxt = " <<收起";
    /**
     * 展开字符串
     */
    String expandTxt = " 展开>>";
    /**
     * The caller's builder. Each pass that truncates clears and refills it, so it holds the
     * displayed form, while fullText keeps the original string.
     */
    private SpannableStringBuilder mText;
    private boolean initialized;
    /**
     * Lines kept when collapsed; it stays 0 until setDefaultShowLines is called.
     */
    private int defaultShowLines;
    String fullText;

    public ExpandableTextView(Context context) {
        super(context);
        initView(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        // Clickable so the view takes the whole touch stream and receives the ACTION_UP that
        // onTouchEvent checks.
        setClickable(true);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.expand_btn) {


        }
    }

    /***
     * 设置文本
     *
     * @param text
     */
    public void setExpandableText(SpannableStringBuilder text) {
        mText = text;
        fullText = mText.toString();
        // Dropping the cached layout forces the new text to be measured again, even at an
        // unchanged width.
        staticLayout = null;
        makeExpandableText(this, getDefaultShowLines(), text);
    }


    public int getDefaultShowLines() {
        return defaultShowLines;
    }

    /*
       设置默认收缩也页面显示的行数
     */
    public void setDefaultShowLines(int lines) {
        // Takes effect on the next pass; the text already shown is not laid out again here.
        defaultShowLines = lines;
    }

    /**
     * 将一段文字转为可收起展开的文字段
     *
     * @param textView
     * @param showLines 默认收缩页面显示的行数
     */
    private void makeExpandableText(final TextView textView, final int showLines,
                                    SpannableStringBuilder strSpan) {
        // 获取字体画笔
        TextPaint tp = textView.getPaint();
        // Built from the full text, and rebuilt when the width changes.
        final int text_width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (staticLayout == null || staticLayout.getWidth() != text_width) {

            // The view is not laid out yet; onLayout makes the first pass once the width is known.
            if (text_width == 0) {
                return;
            }
            staticLayout = new StaticLayout(fullText, tp, text_width,
                    Layout.Alignment.ALIGN_NORMAL, 1F, 0F, false);
        }
        // 文字行数大于设定的收起行数，执行截取内容的逻辑
        if (staticLayout.getLineCount() > showLines) {
            // The builder is cleared only when the text runs longer than showLines; shorter text
            // is shown as passed in.
            strSpan.clear();
            if (expanded) {
                strSpan.append(fullText);
                strSpan.append(expandedTxt);
                strSpan.setSpan(new ForegroundColorSpan(
                                Color.parseColor("#0079e2")),
                        strSpan.length() - expandedTxt.length(), strSpan.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(strSpan);
                textView.setSelected(true);
            } else {
                // 获取前 showLines 行的内容
                int i = staticLayout.getLineStart(showLines) - 1;
                String subText = fullText.substring(0, Math.max(0, i - expandTxt.length()))
                        + expandTxt;
                int cstart = subText.length() - expandTxt.length(), cend = subText
                        .length();
                strSpan.append(subText);
                // 设置 展开 的文字颜色
                strSpan.setSpan(new ForegroundColorSpan(
                                Color.parseColor("#0079e2")), cstart, cend,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(strSpan);
                textView.setSelected(true);
            }

        } else {
            textView.setText(strSpan);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            //内容宽度
            int contentWidth = getWidth() - getPaddingRight() - getPaddingLeft();
            // The tap band is the bottom 1.5 line heights of the view, across the content width
            // between the paddings. It is in screen coordinates to match getRawX and getRawY.
            int specialLineHeight = (int) (getLineHeight() * 1.5);
            // 点击区域为控件底部 1.5 倍行高、内容宽度的范围
            // 屏幕区域点击坐标
            RectF hot = calcViewScreenLocation(this);
            int hotLeft = (int) hot.left + getPaddingLeft();
            int hotTop = (int) (hot.bottom - specialLineHeight);
            hot.set(hotLeft, hotTop, hotLeft + contentWidth, (int) hot.bottom);
            // The toggle does nothing before setExpandableText has stored a builder.
            if (mText != null && hot.contains(event.getRawX(), event.getRawY())) {
                expanded = !expanded;
                makeExpandableText(this, getDefaultShowLines(), mText);
            }
        }
        // Calls super in every case, so normal click and press handling still runs.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs the first pass only once; later width changes are picked up by makeExpandableText
        // the next time it is called.
        if (mText != null && !initialized) {
            int viewWidth = getWidth();
            if (viewWidth > 0) {
                initialized = true;
                makeExpandableText(this, getDefaultShowLines(), mText);
            }
        }
    }

    private StaticLayout staticLayout;

    /**
     * 计算控件在屏幕上绘制的位置
     */
    public static RectF calcViewScreenLocation(View v) {
        int location[] = new int[2];
        // 获取控件在屏幕中的位置，返回的数组分别为控件左顶点的 x、y 的值
        v.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0]
                + v.getWidth(), location[1] + v.getHeight());
    }

}

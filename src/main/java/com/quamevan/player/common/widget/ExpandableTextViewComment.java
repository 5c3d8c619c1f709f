package com.quamevan.player.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可以展开收起的评论文字: shows the first COLLAPSED_LINES lines, ending in an ellipsis; a tap
 * shows the whole text, another tap folds it again.
 */
public class ExpandableTextViewComment extends AppCompatTextView implements View.OnClickListener {
    public static final int COLLAPSED_LINES = 3;
    private boolean expanded = false;

    public ExpandableTextViewComment(Context context) {
        this(context, null);
    }

    public ExpandableTextViewComment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        expanded = !expanded;
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }
}

/*
 * Fills one task row from a TaskInfo. Each child view is looked up by an id from XPandTaskAgent
 * the first time bind needs it, and then kept in a field, because fillText and loadImage return
 * the view they used. updateTaskStatus then switches the award badge between a pending look and a
 * completed look.
 */
package com.ixtario.task.core;

import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtario.task.util.Constants;
import com.ixtario.task.util.TaskInfo;
import com.ixtario.task.util.Util;

public class NormalTaskHolder extends RecyclerView.ViewHolder {
    TextView title;
    TextView content;
    ImageView icon;
    TextView action;
    TextView tip;
    TextView award;
    ImageLoader imageLoader;

    public NormalTaskHolder(@NonNull View itemView, ImageLoader imageLoader) {
        super(itemView);
        this.imageLoader = imageLoader;
    }

    public void bind(TaskInfo taskInfo) {
        itemView.setClickable(true);
        itemView.setFocusable(true);

        icon = loadImage(icon, XPandTaskAgent.getXpand_task_icon(), taskInfo.getIconurl());
        title = fillText(title, XPandTaskAgent.getXpand_task_title(), taskInfo.getTaskname());
        // For use time 30 and award "0.5" the tip reads 体验30s+0.5; with use time 0 it reads
        // 体验+0.5.
        tip = fillText(tip, XPandTaskAgent.getXpand_task_tip(), "体验" + (taskInfo.getUseTime() == 0 ? "+" : taskInfo.getUseTime() + "s+") + taskInfo.getAward());
        action = fillText(action, XPandTaskAgent.getXpand_task_action(), taskInfo.getTasktype() == Constants.TASK_TYPE_XCX ? "小程序任务" : "点击体验");
        updateTaskStatus(taskInfo);
        // With an empty description the content view is cleared on this bind.
        if (!Util.isEmpty(taskInfo.getDes())) {
            content = fillText(content, XPandTaskAgent.getXpand_task_content(), taskInfo.getDes());
        } else {
            content = fillText(content, XPandTaskAgent.getXpand_task_content(), "");
        }
        itemView.invalidate();
        itemView.requestLayout();
    }

    private void updateTaskStatus(TaskInfo taskInfo) {
        // Status zero shows the award with a pocket icon on its right; any other status shows the
        // completed label with no icon and the done background.
        if (taskInfo.getStatus() == 0.0F) {
            award = fillText(award, XPandTaskAgent.getXpand_task_award(), taskInfo.getAward());
            Drawable drawable = XPandTaskAgent.getAppContext().getResources().getDrawable(XPandTaskAgent.getXpand_ic_pocket());
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // intrinsic size first or the icon would not appear.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight()); //设置边界
            award.setCompoundDrawables(null, null, drawable, null);
            award.setBackgroundResource(XPandTaskAgent.getXpand_task_tip_bg());
        }else{
            award = fillText(award, XPandTaskAgent.getXpand_task_award(), "已完成");
            award.setCompoundDrawables(null,null,null,null);
            award.setBackgroundResource(XPandTaskAgent.getXpand_task_done_tip_bg());
        }
    }

    private TextView fillText(TextView textView, @IdRes int viewId, String text) {
        // A view that is not found stays null, the text is skipped, and the next call looks it up
        // again.
        if (textView == null) {
            textView = itemView.findViewById(viewId);
        }
        if (null != textView)
            textView.setText(text);

        return textView;
    }


    private ImageView loadImage(ImageView imageView, @IdRes int viewId, String url) {
        if (imageView == null) {
            imageView = itemView.findViewById(viewId);
        }
        // Before the first layout the measured width and height are 0, so the loader then receives
        // 0 for both.
        imageLoader.loadImage(imageView, url, imageView.getMeasuredWidth() , imageView.getMeasuredHeight(), true);
        return imageView;
    }

}

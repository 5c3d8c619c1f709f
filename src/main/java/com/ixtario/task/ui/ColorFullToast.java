package com.ixtario.task.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtario.task.core.XPandTaskAgent;

/**
 * A toast in the task wall's own look: the xpand_toast layout (a TextView), centred and moved by
 * the offsets given.
 */
public class ColorFullToast {

    public static void showToast(Context context, String text, boolean longTime, int xOffset, int yOffset) {
        TextView view = (TextView) LayoutInflater.from(context).inflate(XPandTaskAgent.getXpand_toast(), null);
        view.setText(text);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, xOffset, yOffset);
        toast.show();
    }
}

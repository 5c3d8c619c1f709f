/*
 * Shows a centered dialog with a title, a message and one button, and the user cannot dismiss it.
 * A tap on the button calls a supplied ActionListener. showWithContent stores the texts and
 * listener in fields and then shows the fragment. onViewCreated later copies those fields into the
 * views, so they must be set before the view is created. Calling showWithContent again on a dialog
 * already showing does not refresh its views.
 */
package com.quamevan.player.autoupdate.widget;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.base.R;
import com.quamevan.player.common.widget.BaseDialogFragment;

public class UpdateResourceDialog extends BaseDialogFragment {

    private ActionListener listener;
    /**
     * Defaults are empty strings, so a dialog shown without showWithContent displays blank text
     * rather than null.
     */
    private String title = "";
    private String content = "";
    private String btStr = "";
    private TextView tvTitle, tvContent, tvBt;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_update_resource, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog; all window styling is applied later in onViewCreated.
        return new Dialog(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog().getWindow() != null) {
            // A transparent color, so only the inflated layout's own background is visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        // Both the back key and outside touches are disabled, so the dialog stays until code
        // dismisses it.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvBt = (TextView) view.findViewById(R.id.operate_bt);
        // Each view is null-checked, so a layout missing one of these ids still shows the rest.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        if (tvContent != null) {
            tvContent.setText(content);
        }
        if (tvBt != null) {
            tvBt.setText(btStr);
            // Without a listener the button has no click handler. The handler itself only calls
            // the listener and does not dismiss the dialog.
            if (listener != null) {
                tvBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.action();
                    }
                });
            }
        }
    }

    /**
     * Stores the values and then calls the base class's showAllowingStateLoss; the views pick up
     * the values in onViewCreated.
     */
    public void showWithContent(FragmentManager fragmentManager, String tag, String title,
                                String content, String btStr, ActionListener listener) {
        this.title = title;
        this.content = content;
        this.btStr = btStr;
        this.listener = listener;
        showAllowingStateLoss(fragmentManager, tag);
    }

    /**
     * Called each time the single button is tapped.
     */
    public interface ActionListener {
        void action();
    }
}

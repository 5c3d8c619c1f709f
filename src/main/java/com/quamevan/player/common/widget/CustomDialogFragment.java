/*
 * Holds the dialog's texts, colours and listeners in fields that the setters fill and that
 * onCreateView reads when the view is inflated. Texts, colours and the check box's state are
 * copied into the views only at that point. Each click handler reads its listener field when the
 * click happens, so a listener set after showing still applies. Typical use is to call the setters
 * and then showCleanDialog, which sets the content and shows the dialog with the class's simple
 * name as its tag.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quamevan.player.common.R;

/**
 * A dialog with a content text, a confirm and an ignore (cancel) button, a close button and an
 * optional check box. Texts, colours and listeners may be set before or after it shows.
 */
public class CustomDialogFragment extends BaseDialogFragment {
    private String content;
    private String confirmText;
    private String cancelText;
    /**
     * Boxed so that null means keep the layout's own text colour; the int setters fill it by
     * autoboxing.
     */
    private Integer confirmBtColor;
    private Integer ignoreBtColor;
    /**
     * False by default, so the check box stays hidden unless showCheckBox(true, ...) was called.
     */
    private boolean checkBoxShown;
    private String checkBoxText;
    private OnBtnClickListener confirmListener;
    private OnBtnClickListener ignoreListener;
    private OnBtnClickListener closeListener;
    private OnCheckBtnClickListener checkListener;

    /**
     * Receives the clicked view; this one type serves the confirm, ignore and close buttons.
     */
    public interface OnBtnClickListener {
        void onClick(View view);
    }

    /**
     * Receives the check box and its new checked state on every change.
     */
    public interface OnCheckBtnClickListener {
        void onClick(View view, boolean isChecked);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_custom, container, false);
        ((TextView) root.findViewById(R.id.custom_dialog_content)).setText(content);
        TextView confirm = root.findViewById(R.id.custom_dialog_confirm);
        confirm.setText(confirmText);
        if (confirmBtColor != null) {
            confirm.setTextColor(confirmBtColor);
        }
        // Confirm does not dismiss the dialog by itself; with no confirm listener a tap does
        // nothing.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmListener != null) {
                    confirmListener.onClick(view);
                }
            }
        });
        TextView ignore = root.findViewById(R.id.custom_dialog_ignore);
        ignore.setText(cancelText);
        if (ignoreBtColor != null) {
            ignore.setTextColor(ignoreBtColor);
        }
        // As with confirm, dismissing is left to the listener.
        ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ignoreListener != null) {
                    ignoreListener.onClick(view);
                }
            }
        });
        // Only the close button has a default: without a close listener it dismisses, and with one
        // the listener decides whether to dismiss.
        root.findViewById(R.id.custom_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeListener != null) {
                    closeListener.onClick(view);
                } else {
                    dismiss();
                }
            }
        });
        CheckBox check = root.findViewById(R.id.custom_dialog_check);
        // GONE rather than INVISIBLE, so a hidden check box takes no room in the layout.
        check.setVisibility(checkBoxShown ? View.VISIBLE : View.GONE);
        check.setText(checkBoxText);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkListener != null) {
                    checkListener.onClick(buttonView, isChecked);
                }
            }
        });
        return root;
    }

    /** Shows the dialog with this content. */
    public void showCleanDialog(Context context, String content, FragmentManager fm) {
        setContent(content);
        // The tag is the simple class name, so every dialog shown through this method uses the
        // same tag.
        show(fm, getClass().getSimpleName());
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setConfirmBtColor(int color) {
        this.confirmBtColor = color;
    }

    public void setIgnoreBtColor(int color) {
        this.ignoreBtColor = color;
    }

    public void showCheckBox(boolean shown, String text) {
        this.checkBoxShown = shown;
        this.checkBoxText = text;
    }

    public void setConfirmBtnOnBtnClickListener(OnBtnClickListener listener) {
        this.confirmListener = listener;
    }

    public void setIgnoreBtnOnBtnClickListener(OnBtnClickListener listener) {
        this.ignoreListener = listener;
    }

    public void setOnCloseBtnClickListener(OnBtnClickListener listener) {
        this.closeListener = listener;
    }

    public void setOnCheckBtnClickListener(OnCheckBtnClickListener listener) {
        this.checkListener = listener;
    }
}

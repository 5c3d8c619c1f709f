/*
 * Builds and shows a confirm dialog with cancel, confirm and close buttons on top of
 * CustomDialogFragment. Three shorter overloads fill in the default tag and null listeners and
 * delegate to the full version. Button colours are applied only for non-null, positive resource
 * ids, resolved through the application context. Confirm calls its listener before dismissing;
 * cancel and close dismiss first and then call theirs.
 */
package com.quamevan.player.play.util;

import android.support.annotation.ColorRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.widget.CustomDialogFragment;

public class PlayerDialogUtil {
    /**
     * Fragment tag used by the overloads that take no tag, so all such dialogs share this tag.
     */
    private static final String TAG = "DEFAULT";
    public static void show(FragmentManager fragmentManager, String title, @ColorRes Integer
                            cancelColor, @ColorRes Integer confirmColor, String cancelString, String confirmString,
                            final View.OnClickListener okListener) {
        // No cancel or close listener; those buttons only dismiss.
        show(TAG, fragmentManager, title, cancelColor, confirmColor, cancelString, confirmString, okListener,
                null, null);
    }

    public static void show(FragmentManager fragmentManager, String title, @ColorRes Integer
                            cancelColor, @ColorRes Integer confirmColor, String cancelString, String confirmString,
                            final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
        // Default tag and no close listener.
        show(TAG, fragmentManager, title, cancelColor, confirmColor, cancelString, confirmString, okListener,
                cancelListener);
    }

    public static void show(String tag, FragmentManager fragmentManager, String title,
                            @ColorRes Integer cancelColor, @ColorRes Integer confirmColor, String cancelString,
                            String confirmString,
                            final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
        // No close listener; the close button only dismisses.
        show(tag, fragmentManager, title, cancelColor, confirmColor, cancelString, confirmString, okListener,
                cancelListener, null);
    }

    public static void show(String tag, FragmentManager fragmentManager, String title, @ColorRes Integer
                            cancelColor, @ColorRes Integer confirmColor, String cancelString, String confirmString,
                            final View.OnClickListener okListener, final View.OnClickListener cancelListener, final View.OnClickListener closeBtnListener) {
        final CustomDialogFragment customDialogFragment = new CustomDialogFragment();
        customDialogFragment.setContent(title);
        // 0 or null means keep the dialog's own colour, so ContextCompat is called only with an id
        // that may be real.
        if (cancelColor != null && cancelColor > 0) {
            customDialogFragment.setIgnoreBtColor(ContextCompat.getColor(UtilBase.getAppContext(), cancelColor));
        }
        if (confirmColor != null && confirmColor > 0) {
            customDialogFragment.setConfirmBtColor(ContextCompat.getColor(UtilBase.getAppContext(), confirmColor));
        }
        customDialogFragment.setConfirmText(confirmString);
        customDialogFragment.setCancelText(cancelString);

        // The dialog's ignore button acts as cancel: it dismisses first, then calls cancelListener
        // if one was given.
        customDialogFragment.setIgnoreBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogFragment.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }
            }
        });
        customDialogFragment.setConfirmBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                // okListener runs while the dialog is still showing; dismissal follows whether or
                // not a listener is set.
                if (okListener != null)
                    okListener.onClick(view);
                customDialogFragment.dismiss();
            }
        });
        customDialogFragment.setOnCloseBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogFragment.dismiss();
                if (closeBtnListener != null) {
                    closeBtnListener.onClick(view);
                }
            }
        });
        // Shown under the given tag, so callers can find it with
        // FragmentManager.findFragmentByTag.
        customDialogFragment.show(fragmentManager, tag);
    }
}

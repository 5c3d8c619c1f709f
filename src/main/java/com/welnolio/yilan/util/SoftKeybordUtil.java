/*
 * Static helpers that show or hide the soft keyboard for an EditText and estimate whether it is
 * showing, all through the system InputMethodManager.
 */
package com.welnolio.yilan.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftKeybordUtil {

    public static void openKeybord(EditText ed, Context mContext) {
        InputMethodManager mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInputMethodManager != null) {
            // Focus comes first so the keyboard attaches to this field; a show request for an
            // unfocused view may have no effect.
            ed.requestFocus();
            mInputMethodManager.showSoftInput(ed, InputMethodManager.SHOW_FORCED);
            // showSoftInput sets the keyboard to shown for the focused field rather than flipping
            // its state.
        }
    }

    public static void closeKeybord( EditText ed) {
        // A null field or context returns quietly, and the field's window token ties the hide
        // request to its window.
        if (ed==null||ed.getContext()==null)return;
        InputMethodManager mInputMethodManager = (InputMethodManager) ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(ed.getWindowToken(), 0);
        }
    }

    /**
     * 判断软键盘是否处于打开状态
     */
    public static boolean isSoftInputShow(Activity context) {
        // Returns true only when the decor view exists, the input method is active and some view
        // has focus; this is an estimate and does not measure the keyboard on screen.
        if (context==null) return false;
        // 虚拟键盘隐藏 判断view是否为空
        if (context.getWindow().peekDecorView() != null) {
            InputMethodManager inputmanger = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputmanger!=null)
            return inputmanger.isActive()&&context.getWindow().getCurrentFocus()!=null;
        }

        return false;
    }
}

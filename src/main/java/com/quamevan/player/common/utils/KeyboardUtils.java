package com.quamevan.player.common.utils;

import android.widget.EditText;

import com.welnolio.yilan.util.SoftKeybordUtil;

/**
 * Soft keyboard helpers; the work is SoftKeybordUtil's.
 */
public class KeyboardUtils {

    public static void hideSoftInput(EditText editText) {
        SoftKeybordUtil.closeKeybord(editText);
    }
}

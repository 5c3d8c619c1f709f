/*
 * Thin wrappers over android.util.Log; the one-argument info call logs under the fixed module tag,
 * the others under the caller's tag.
 */
package com.tortelix.ad.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "tortelix_ad";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}

/*
 * Joins texts into one short toast and posts it to the main looper, so any thread may call it;
 * debugShow shows nothing unless debug is set.
 */
package com.quamevan.player.common;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread; debugShow only while UtilBase.isDebug().
 */
public class ToastUtils {

    public static void show(int resId) {
        show(TextUtil.getString(resId));
    }

    /** The texts joined into one toast. */
    public static void show(final String... texts) {
        final StringBuilder b = new StringBuilder();
        for (String t : texts) b.append(t);
        // The text is joined before posting, so later changes to the array do not reach the toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UtilBase.getAppContext(), b.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void debugShow(String... texts) {
        if (UtilBase.isDebug()) show(texts);
    }
}

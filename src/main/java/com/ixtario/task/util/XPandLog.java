package com.ixtario.task.util;

import android.util.Log;

import com.ixtario.task.core.XPandTaskAgent;
import com.ixtario.task.ul.LogInterface;

/**
 * Logs only in debug mode (XPandTaskAgent.config(true)); each argument is followed by a space.
 * With a LogInterface set, the lines go there instead of to Logcat.
 */
public class XPandLog {
    private static final String _TAG = "IXTARIO_TASK";
    private static LogInterface logInterface;

    public static void setLogInterface(LogInterface log) {
        logInterface = log;
    }

    private static String join(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            sb.append(arg);
            sb.append(" ");
        }
        return sb.toString();
    }

    public static void d(Object... args) {
        if (!XPandTaskAgent.isDebug() || args == null) return;
        if (logInterface != null) {
            logInterface.d(_TAG, join(args));
        } else {
            Log.d(_TAG, join(args));
        }
    }

    public static void e(Throwable t, Object... args) {
        if (!XPandTaskAgent.isDebug()) return;
        if (logInterface != null) {
            logInterface.e(_TAG, join(args), t);
        } else {
            Log.e(_TAG, join(args), t);
        }
    }
}

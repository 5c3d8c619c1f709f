/*
 * Writes tagged debug and error lines to Logcat only while XPandAdAgent.getDebug returns true,
 * prefixing each line with a [file:line] taken from a stack frame. d builds a Throwable inside
 * debug, so frame 2 of its trace is the code that called d. e uses the trace of the passed
 * throwable, or a fresh marker when none is given.
 */
package com.ixtario.ad.util;

import android.util.Log;

import com.ixtario.ad.core.XPandAdAgent;

public class XPandLog {

    private static final String _TAG = "IXTARIO_LOG";

    private static void debug(Object... args) {
        if (!XPandAdAgent.getDebug()) return;
        if (args == null) return;

        StringBuilder sb = new StringBuilder();
        // Arguments are joined with a trailing space after each one, and null entries print as
        // "null".
        for (Object arg : args) {
            sb.append(arg);
            sb.append(" ");
        }

        Log.d(_TAG, getStackInfo(new Throwable()) + sb.toString());
    }
    public static void d(Object... args) {
        debug(args);
    }

    /**
     * Reads frame 2 of the trace, which is the logging call site when t was created two calls
     * below it. Any failure while reading the trace yields no prefix.
     */
    private static String getStackInfo(Throwable t) {
        if (t == null) {
            return "";
        }

        try {
            StackTraceElement[] callstack = t.getStackTrace();
            if (callstack != null && callstack.length > 1) {
                return "[" + callstack[2].getFileName() + ":"

                        + callstack[2].getLineNumber() + "] ";
            } else if (callstack != null && callstack.length > 0) {
                return "[" + callstack[1].getFileName() + ":"

                        + callstack[1].getLineNumber() + "] ";
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }

    }

    public static void e(Throwable t, Object... args) {
        if (!XPandAdAgent.getDebug()) return;
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            sb.append(arg);
            sb.append(" ");
        }
        // The throwable itself is also passed to Log.e, so its full stack trace follows the
        // message when one is given.
        Log.e(_TAG, getStackInfo(t == null ? newStackMarker() : t) + sb.toString(), t);
    }

    // Made one call deeper so that frame 2 is the caller of e.
    private static Throwable newStackMarker() {
        return new Throwable();
    }
}

package com.ixtario.task.ul;

/**
 * Receives the SDK's debug log lines (XPandTaskAgent.setLog).
 */
public interface LogInterface {
    void d(String tag, String msg);

    void e(String tag, String msg, Throwable t);
}

/*
 * Pairs an integer error code with a message that defaults to an empty string.
 */
package com.ixtario.task.core;

public class TaskError {
    public int code;
    public String msg = "";

    public TaskError(int code) {
        this.code = code;
    }

    public TaskError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}

/*
 * Built empty and filled through one setter per field; unlike the start and page-load reports it
 * carries no device details, only the token and the app, user and task ids.
 */
package com.ixtario.task.util;

/**
 * Body of sdkfinishtask: a task was done.
 */
public class FinishTaskRequest {
    private String token;
    private long appiid;
    private long sdkuseriid;
    private long taskiid;

    public void setToken(String token) {
        this.token = token;
    }

    public void setAppiid(long appiid) {
        this.appiid = appiid;
    }

    public void setSdkuseriid(long sdkuseriid) {
        this.sdkuseriid = sdkuseriid;
    }

    public void setTaskiid(long taskiid) {
        this.taskiid = taskiid;
    }
}

/*
 * Fixed once by the constructor, with no setters or getters; it holds the same token, user, app
 * and device fields as a page-load report, plus the id of the task that was started.
 */
package com.ixtario.task.util;

/**
 * Body of sdklogstarttask: a task was started.
 */
public class ClickReportRequest {
    private String token;
    private long sdkuseriid;
    private long appiid;
    private long taskiid;
    private int ostype;
    private String imei;
    private String idfa;
    private String model;

    public ClickReportRequest(String token, long sdkuseriid, long appiid, long taskiid, int ostype,
                              String imei, String idfa, String model) {
        this.token = token;
        this.sdkuseriid = sdkuseriid;
        this.appiid = appiid;
        this.taskiid = taskiid;
        this.ostype = ostype;
        this.imei = imei;
        this.idfa = idfa;
        this.model = model;
    }
}

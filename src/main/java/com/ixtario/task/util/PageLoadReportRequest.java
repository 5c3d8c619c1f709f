/*
 * Fixed once by the constructor, with no setters; it carries the token, the user and app ids and
 * the device fields, but no task id, since it covers the whole list.
 */
package com.ixtario.task.util;

/**
 * Body of sdklogreqsimplelist and sdklogreqmoretasks: the task list was shown.
 */
public class PageLoadReportRequest {
    private String token;
    private long sdkuseriid;
    private long appiid;
    private int ostype;
    private String imei;
    private String idfa;
    private String model;

    public PageLoadReportRequest(String token, long sdkuseriid, long appiid, int ostype,
                                 String imei, String idfa, String model) {
        this.token = token;
        this.sdkuseriid = sdkuseriid;
        this.appiid = appiid;
        this.ostype = ostype;
        this.imei = imei;
        this.idfa = idfa;
        this.model = model;
    }
}

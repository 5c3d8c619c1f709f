package com.ixtario.task.util;

import java.io.Serializable;

/**
 * One task of the task list, as the server sends it (Gson). tasktype 1 is a WeChat mini-program
 * task (appid, orginid, jumppath), 2 a deep-link task (deeplink, packageName); useTime is the
 * foreground time in seconds the task asks for; status 0 means not done yet.
 */
public class TaskInfo implements Serializable {
    private long taskiid;
    private String taskname;
    private String des;
    private String iconurl;
    private String award;
    private int tasktype;
    private int layoutType;
    private int useTime;
    private float status;
    private String packageName;
    private String deeplink;
    private String appid;
    private String orginid;
    private String jumppath;

    public long getTaskiid() {
        return taskiid;
    }

    public String getTaskname() {
        return taskname;
    }

    public String getDes() {
        return des;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getAward() {
        return award;
    }

    public int getTasktype() {
        return tasktype;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public int getUseTime() {
        return useTime;
    }

    public float getStatus() {
        return status;
    }

    public void setStatus(float status) {
        this.status = status;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getAppid() {
        return appid;
    }

    public String getOrginid() {
        return orginid;
    }

    public String getJumppath() {
        return jumppath;
    }
}

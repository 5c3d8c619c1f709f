/*
 * Gson maps the reply: JSON key "c" fills code, while allcnt and data use their field names. data
 * starts as an empty list, so a reply without a data key yields no tasks rather than null.
 */
package com.ixtario.task.util;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskListResponse implements Serializable {
    @SerializedName("c")
    private int code;
    private int allcnt;
    private List<TaskInfo> data = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getAllcnt() {
        return allcnt;
    }

    public void setAllcnt(int allcnt) {
        this.allcnt = allcnt;
    }

    public List<TaskInfo> getData() {
        return data;
    }

    public void setData(List<TaskInfo> data) {
        this.data = data;
    }
}

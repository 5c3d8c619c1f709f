/*
 * Declares callbacks for refresh and page-load completion, task status updates and errors, plus
 * accessors for a base type id, an item limit and a context.
 */
package com.ixtario.task.core;

import android.content.Context;

import com.ixtario.task.util.TaskInfo;

public interface TaskInterface {
    /**
     * 任务刷新完成
     */
    void onRefreshed(boolean successBool);

    /**
     * 任务翻页完成
     */
    void onMoreLoaded();

    void updateTaskStatus(TaskInfo taskInfo);

    /**
     * task页错误回调，具体错误情况代码块
     */
    void onError(int type, int code, String source);

    /**
     * 获取基本类型的唯一id，防止重复
     */
    int getBaseTypeIdentify();

    int getLimit();

    Context getContext();
}

package com.quamevan.player.download;

import android.content.Context;

import com.quamevan.player.common.download.DownloadManagerBase.TaskCook;
import com.quamevan.player.common.download.DownloadManagerXL.DownloadRawTask;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.DownloadTaskHttp;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.download.control.DownloadHttpTaskManager;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs raw tasks as HTTP transfers (DownloadTaskHttp) under the save root and keeps one TaskCook
 * per page URL, so that a play task and a download of the same URL share one transfer.
 */
public class DownloadTaskManager {
    private Context mContext;
    private String mSavePath;
    private String mClientVersion;
    private ArrayList<TaskCook> mCooks = new ArrayList<>();
    private DownloadHttpTaskManager mHttpTaskMgr = new DownloadHttpTaskManager();
    private long mPlayTaskId = 0;

    public DownloadTaskManager(Context context, String rootPath, String clientVersion) {
        mContext = context;
        mSavePath = rootPath;
        mClientVersion = clientVersion;
    }

    public void Init() {
        new File(mSavePath).mkdirs();
    }

    public String getSavePath() {
        return mSavePath;
    }

    public synchronized TaskCook findTaskCook(String initUrl) {
        for (TaskCook cook : mCooks) {
            if (cook.mInitUrl != null && cook.mInitUrl.equals(initUrl)) {
                return cook;
            }
        }
        return null;
    }

    public synchronized TaskCook findTaskCook(long taskId) {
        for (TaskCook cook : mCooks) {
            if (cook.feedback.nTaskId == taskId) {
                return cook;
            }
        }
        return null;
    }

    /**
     * Switches the running transfer of initUrl to another mode (a play task becoming a download);
     * null when there is none.
     */
    public synchronized TaskCookFeedback updateTaskMode(String initUrl, int taskMode) {
        TaskCook cook = findTaskCook(initUrl);
        if (cook == null) {
            return null;
        }
        cook.mTaskMode = taskMode;
        cook.feedback.mTaskMode = taskMode;
        DownloadTaskHttp task = mHttpTaskMgr.getTask(mHttpTaskMgr.findTask(initUrl));
        if (task != null) {
            task.getTaskInfo().mTaskMode = taskMode;
        }
        return cook.feedback;
    }

    public void setPlayTaskId(long taskId) {
        mPlayTaskId = taskId;
    }

    public long getPlayTaskId() {
        return mPlayTaskId;
    }

    /**
     * Stops the play task unless it became a download meanwhile.
     */
    public void releasePlayTaskId() {
        TaskCook cook = findTaskCook(mPlayTaskId);
        if (cook != null && cook.mTaskMode == 1) {
            addTaskRawControl(mPlayTaskId, DownloadTaskHttp.STATE_STOP);
        }
        mPlayTaskId = 0;
    }

    /**
     * Starts the transfer; mCreateMode 0 names the file by the MD5 of its URL. The feedback is posted
     * as 1034.
     */
    public TaskCookFeedback addRawTask(DownloadRawTask rawTask) {
        DownloadTaskHttp task = new DownloadTaskHttp(mContext, rawTask.mSavePath, rawTask.mFileName);
        if (rawTask.mCreateMode == 0) {
            rawTask.mFileName = task.getUrlFileName(rawTask.mStrUrl);
        }
        new File(rawTask.mSavePath).mkdirs();
        TaskCook cook = new TaskCook();
        cook.mTaskMode = rawTask.mTaskMode;
        cook.mInitUrl = rawTask.mInitUrl;
        cook.feedback = new TaskCookFeedback();
        synchronized (this) {
            mCooks.remove(findTaskCook(rawTask.mInitUrl));
            mCooks.add(cook);
        }
        mHttpTaskMgr.removeTask(rawTask.mInitUrl);
        task.CreateTask(rawTask, cook.feedback);
        mHttpTaskMgr.addTask(task);
        EventBus.getDefault().post(new DownloadTaskEvent(1034, cook.feedback.clone()));
        return cook.feedback;
    }

    /**
     * Hands a running state (DownloadTaskHttp.STATE_STOP stops it) to the transfer of taskId.
     */
    public void addTaskRawControl(long taskId, int runningState) {
        TaskCook cook = findTaskCook(taskId);
        if (cook != null) {
            mHttpTaskMgr.stopTask(cook.mInitUrl, runningState);
        }
    }

    /**
     * Forgets a transfer that ended.
     */
    public synchronized void removeTask(long taskId) {
        TaskCook cook = findTaskCook(taskId);
        if (cook != null) {
            mCooks.remove(cook);
            mHttpTaskMgr.removeTask(cook.mInitUrl);
        }
    }

    public synchronized int getDownloadTaskCount() {
        int count = 0;
        for (TaskCook cook : mCooks) {
            if (cook.mTaskMode != 1) {
                count++;
            }
        }
        return count;
    }
}

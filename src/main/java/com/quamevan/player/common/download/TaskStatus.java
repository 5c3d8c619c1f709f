/*
 * Snapshot of one download task's progress: a status code, total and downloaded sizes, speed,
 * percent and error code, plus its grouping ids.
 */
package com.quamevan.player.common.download;

public class TaskStatus {

    /**
     * Defaults to 1, while every other numeric field defaults to 0.
     */
    public int mTaskStatus = 1;
    public long mTaskId = 0;
    public long mFileSize = 0;
    public long mDownloadSize = 0;
    public long mDownloadSpeed = 0;
    public String mSavePath;
    public long mAutoId = 0;
    public long mSubGroupId = 0;
    public int mTaskMode = 0;
    public int mPercent = 0;
    public int mErrorCode = 0;

    /**
     * Overwrites this object's fields with the given status's values, except mSavePath, which
     * keeps its current value.
     */
    public void copyValues(TaskStatus taskStatus) {
        this.mAutoId = taskStatus.mAutoId;
        this.mTaskId = taskStatus.mTaskId;
        this.mTaskStatus = taskStatus.mTaskStatus;
        this.mFileSize = taskStatus.mFileSize;
        this.mDownloadSize = taskStatus.mDownloadSize;
        this.mDownloadSpeed = taskStatus.mDownloadSpeed;
        this.mSubGroupId = taskStatus.mSubGroupId;
        this.mTaskMode = taskStatus.mTaskMode;
        this.mPercent = taskStatus.mPercent;
        this.mErrorCode = taskStatus.mErrorCode;
    }
}

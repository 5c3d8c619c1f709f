/*
 * Holds what one download task reported back: its id, error code, initial and current URLs, save
 * folder and file name, group ids, play URL and mode.
 */
package com.quamevan.player.common.download;

public class TaskCookFeedback {
    public long nTaskId = 0;
    public int  nErrorCode;
    public String mInitUrl;
    public String strUrl;
    public String mSavePath = "";
    public String mFileName = "";
    public long mAutoId;
    public long mSubGroupId;
    public String mPlayUrl;
    public int mTaskMode;

    @Override
    public TaskCookFeedback clone() {
        TaskCookFeedback taskCookFeedback = new TaskCookFeedback();
        taskCookFeedback.nTaskId = this.nTaskId;
        taskCookFeedback.nErrorCode = this.nErrorCode;
        taskCookFeedback.mInitUrl = this.mInitUrl;
        taskCookFeedback.strUrl = this.strUrl;
        taskCookFeedback.mSavePath = this.mSavePath;
        taskCookFeedback.mFileName = this.mFileName;
        taskCookFeedback.mAutoId = this.mAutoId;
        taskCookFeedback.mSubGroupId = this.mSubGroupId;
        taskCookFeedback.mPlayUrl = this.mPlayUrl;
        taskCookFeedback.mTaskMode = this.mTaskMode;
        return taskCookFeedback;
    }
}

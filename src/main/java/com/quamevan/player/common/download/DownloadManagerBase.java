package com.quamevan.player.common.download;

import android.content.Context;

/**
 * Base of one download engine: it turns a raw task into a running transfer and fills the caller's
 * feedback (task id, error code 9000 on success, save path and file name).
 */
public abstract class DownloadManagerBase {
    protected Context mContext;
    protected String mInitDownloadPath;
    protected String mInitDownloadFileName;

    /**
     * One transfer handed to an engine: its mode (0 download, 1 play, 2 group file), the page URL
     * it was made for, and the feedback the engine filled.
     */
    public static class TaskCook {
        public int mTaskMode;
        public String mInitUrl;
        public TaskCookFeedback feedback;
    }

    public DownloadManagerBase(Context context, String initDownloadPath, String initDownloadFileName) {
        mContext = context;
        mInitDownloadPath = initDownloadPath;
        mInitDownloadFileName = initDownloadFileName;
    }

    public abstract int CreateTask(DownloadManagerXL.DownloadRawTask task, TaskCookFeedback feedback);
}

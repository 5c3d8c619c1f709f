/*
 * Takes newly requested download tasks from a FIFO queue and registers each one in the database.
 * DoRunning pops one task per call. A new database task is passed to postEvent with code 1061. If
 * the save does not produce a new task, an active TaskCook for the same URL is reported with event
 * 1034 on EventBus instead. Failing that, the stored task found by URL is reported with 1061, in
 * both cases carrying the requested task mode.
 */
package com.quamevan.player.download.control;

import android.content.Context;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.download.DownloadTaskManager;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.paly.download_base.DownloadManagerBase;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public class DownloadStorageManager extends DownloadManagerBase {
    /**
     * Raw download requests waiting to be saved, guarded by mLockRawTask.
     */
    private Queue<DownloadTaskBase> mNewRawTaskList = new LinkedList<>();
    private DownloadTaskManager mTaskMgr;

    protected Lock mLockRawTask = new ReentrantLock();

    private DownloadDBManager mDBMgr;

    public DownloadStorageManager(Context context, DownloadDBManager dbMgr,DownloadTaskManager taskMgr,String local) {
        super(context);
        mDBMgr = dbMgr;
        mSavePath = local;
        mTaskMgr = taskMgr;
    }

    public void addDownload(DownloadTaskBase base) {
        mLockRawTask.lock();
        try {
            mNewRawTaskList.add(base);
        }finally {
            mLockRawTask.unlock();
        }
    }
    /**
     * Removes and returns the oldest request, or null when none are queued.
     */
    public DownloadTaskBase popDownload() {
        mLockRawTask.lock();
        DownloadTaskBase s = null;
        try {
            if(!mNewRawTaskList.isEmpty()) {
                s = mNewRawTaskList.poll();
            }
        }catch (Throwable e) {

        }
        mLockRawTask.unlock();

        return s;
    }

    @Override
    public boolean DoRunning() {
        // One request is handled per call.
        DownloadTaskBase dbTask = popDownload();
        if (dbTask != null) {
            // When a file already exists at mInitUrl, the popped request is dropped and false is
            // returned, the same result as an empty queue.
            if (FileFunction.fileIsExists(dbTask.mInitUrl)) {
                return false;
            }
            DownloadDBTask task = mDBMgr.saveNewTask2DB(dbTask);
            if (task == null) {
                // task already known: report the cooked task or the stored one instead
                com.quamevan.player.common.download.DownloadManagerBase.TaskCook cook = mTaskMgr.findTaskCook(dbTask.mInitUrl);
                if (cook != null) {
                    // The cook's feedback is cloned before mTaskMode is overwritten with the mode
                    // of the new request.
                    TaskCookFeedback feedback = cook.feedback.clone();
                    feedback.mTaskMode = dbTask.mTaskMode;
                    DownloadTaskEvent event = new DownloadTaskEvent(1034,feedback);
                    EventBus.getDefault().post(event);
                }else {
                    // Fallback lookup of the stored task by URL. Its mode is replaced by the
                    // requested one before it is posted.
                    task = mDBMgr.findTask(dbTask.mInitUrl);
                    if (task != null) {
                        task.mTaskBase.mTaskMode = dbTask.mTaskMode;
                        postEvent(1061, task);
                    }
                }
            }else {
                postEvent(1061, task);
            }

            // True means a request was consumed, whichever branch ran or whether anything was
            // posted.
            return true;
        }
        return false;
    }
}

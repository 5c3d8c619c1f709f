/*
 * Turns stored download tasks back into UI entries and announces them one at a time. Tasks queued
 * through addRestore are popped in FIFO order by DoRunning. Each is converted with
 * DownloadUtils.DBTask2ShowInfoBase, its sub-group, local path and status are adjusted, and a
 * DownloadTaskEvent with code 1002 is posted on the default EventBus.
 */
package com.quamevan.player.download.control;

import android.content.Context;

import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.quamevan.player.paly.download_base.DownloadManagerBase;
import com.quamevan.player.paly.download_base.DownloadUtils;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public class DownloadRestoreManager extends DownloadManagerBase {

    /**
     * FIFO queue of tasks to restore, guarded by mLockRestore. Duplicates are not filtered.
     */
    private Queue<DownloadDBTask> mRestoreDBList = new LinkedList<>();
    protected Lock mLockRestore = new ReentrantLock();

    private DownloadDBManager mDBMgr;

    public DownloadRestoreManager(Context context, DownloadDBManager dbMgr, String local) {
        super(context);
        mDBMgr = dbMgr;
        // The local path is kept in the inherited mSavePath field.
        mSavePath = local;
    }

    public void addRestore(DownloadDBTask task) {
        mLockRestore.lock();
        try {
            mRestoreDBList.add(task);
        } finally {
            mLockRestore.unlock();
        }
    }

    /**
     * Removes and returns the oldest queued task, or null when the queue is empty.
     */
    public DownloadDBTask popRestore() {
        mLockRestore.lock();
        DownloadDBTask s = null;
        try {
            if (!mRestoreDBList.isEmpty()) {
                s = mRestoreDBList.poll();
            }
        } catch (Throwable e) {

        }
        mLockRestore.unlock();

        return s;
    }

    @Override
    public boolean DoRunning() {
        // Handles one task per call. It returns true when a task was popped and false only for an
        // empty queue.
        DownloadDBTask dbTask = popRestore();
        if (dbTask != null) {
            DownloadDatasBase.TaskShowUIInfoBase info = DownloadUtils.DBTask2ShowInfoBase(dbTask,false);
            if (info instanceof DownloadDatasBase.TaskShowUIInfo) {
                ((DownloadDatasBase.TaskShowUIInfo) info).mSubGroupId = 0;
                // A null or zero-length local URL is replaced by the folder getSaveFolder gives
                // for the task's mTaskBase.
                if (((DownloadDatasBase.TaskShowUIInfo) info).mLocalUrl == null||((DownloadDatasBase.TaskShowUIInfo) info).mLocalUrl.length() <= 0) {
                    ((DownloadDatasBase.TaskShowUIInfo) info).mLocalUrl = getSaveFolder(dbTask.mTaskBase);
                }
                ((DownloadDatasBase.TaskShowUIInfo) info).mStatus.mTaskStatus = 4;
            }
            // The event is posted even when the converted info is not a TaskShowUIInfo; in that
            // case it goes out without the adjustments above.
            DownloadTaskEvent event = new DownloadTaskEvent(1002,info);
            EventBus.getDefault().post(event);
            return true;
        }
        return false;
    }
}

/*
 * Buffers task-finished statuses in FIFO order and passes them to DownloadControlManager one per
 * DoRunning call. addStatus enqueues under lockTask, and DoRunning pops the oldest and calls
 * onTaskFinished, returning true only when it handled a status.
 */
package com.quamevan.player.download.control;

import android.content.Context;

import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.paly.download_base.DownloadManagerBase;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadFinishedManager extends DownloadManagerBase {
    private Queue<TaskStatus> mTaskStatus = new LinkedList<TaskStatus>();

    private Lock lockTask = new ReentrantLock();
    private DownloadControlManager mCtrlMgr = null;

    public DownloadFinishedManager(Context context, DownloadControlManager ctrlMgr) {
        super(context);

        this.mCtrlMgr = ctrlMgr;
    }


    public void addStatus(TaskStatus status) {
        lockTask.lock();
        try {
            mTaskStatus.add(status);
        } finally {
            lockTask.unlock();
        }
    }

    /**
     * Returns null when the queue is empty.
     */
    public TaskStatus popStatus() {
        TaskStatus status = null;
        lockTask.lock();
        try {
            if (!mTaskStatus.isEmpty()) {
                status = mTaskStatus.poll();
            }
        } catch (Throwable e) {

        }

        lockTask.unlock();

        return status;
    }

    /**
     * onTaskFinished runs after popStatus has released lockTask, so new statuses can be queued
     * while one is handled.
     */
    @Override
    public boolean DoRunning() {
        boolean dwRet = false;

        TaskStatus status = popStatus();
        if (status != null) {
            mCtrlMgr.onTaskFinished(status);
            dwRet = true;
        }

        return dwRet;
    }
}

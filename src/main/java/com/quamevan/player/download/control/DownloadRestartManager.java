/*
 * Queues tasks waiting to be restarted and hands them on one at a time. Callers enqueue through
 * addRestartInfo, which skips a task whose mInitUrl is already queued. Each DoRunning call takes
 * the oldest entry, looks up its stored task by mAutoId and passes that task to the inherited
 * postEvent with code 1061. Every queue access is guarded by mLockRestart.
 */
package com.quamevan.player.download.control;

import android.content.Context;

import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.quamevan.player.paly.download_base.DownloadManagerBase;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadRestartManager extends DownloadManagerBase {

    /**
     * FIFO queue of restart requests, guarded by mLockRestart. Entries added through
     * addRestartInfo have distinct mInitUrl values.
     */
    private Queue<DownloadDatasBase.TaskShowUIInfo> mRestartList = new LinkedList<>();
    protected Lock mLockRestart = new ReentrantLock();
    private DownloadDBManager mDBMgr;

    public DownloadRestartManager(Context context,DownloadDBManager dbMgr) {
        super(context);
        mDBMgr = dbMgr;
    }

    /**
     * Scans the queue in order and compares mInitUrl with equals, returning true on the first
     * match. Any exception during the scan leaves the result false.
     */
    public boolean finRestartInfo(DownloadDatasBase.TaskShowUIInfo s) {
        mLockRestart.lock();
        boolean res = false;
        try {
            Iterator<DownloadDatasBase.TaskShowUIInfo> iter = mRestartList.iterator();
            while(iter.hasNext()) {
                DownloadDatasBase.TaskShowUIInfo info = iter.next();
                if (info.mInitUrl.equals(s.mInitUrl)) {
                    res = true;
                    break;
                }
            }
        }catch (Throwable e) {

        }
        mLockRestart.unlock();
        return res;
    }

    /**
     * Appends at the tail only when no queued entry has the same mInitUrl, so adding the same
     * request twice leaves one entry.
     */
    public void addRestartInfo(DownloadDatasBase.TaskShowUIInfo s) {
        if (!finRestartInfo(s)) {
            mLockRestart.lock();
            try {
                mRestartList.add(s);
            }finally {
                mLockRestart.unlock();
            }
        }
    }

    public long getRestartCount() {
        mLockRestart.lock();
        int c = 0;
        try {
            c = mRestartList.size();
        }catch (Throwable e) {
            c = 0;

        }
        mLockRestart.unlock();
        return c;
    }

    /**
     * Removes and returns the head of the queue, or null when it is empty.
     */
    public DownloadDatasBase.TaskShowUIInfo popRestartInfo() {
        mLockRestart.lock();
        DownloadDatasBase.TaskShowUIInfo s = null;
        try {
            if (!mRestartList.isEmpty()) {
                s = mRestartList.poll();
            }
        }catch(Throwable e) {
        }
        mLockRestart.unlock();
        return s;
    }

    @Override
    public boolean DoRunning() {
        // At most one entry is consumed per call. The result is true whenever an entry was taken,
        // even if findTask returns null and nothing is posted. It is false only when the queue was
        // empty.
        DownloadDatasBase.TaskShowUIInfo info = popRestartInfo();
        if (info != null) {
            DownloadDBTask task = mDBMgr.findTask(info.mAutoId);
            if (task != null) {
                postEvent(1061, task);
            }
            return true;
        }
        return false;
    }
}

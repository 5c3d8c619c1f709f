/*
 * Keeps the list of download tasks that are currently running, keyed by mAutoId. Methods that
 * change or read the list take mLockTask. The two findRunningTask overloads do not lock and rely
 * on those callers for that. Lookups by id serve removal, the task-mode query and nextGroupTask.
 */
package com.quamevan.player.download.control;

import com.quamevan.player.common.download.DownloadDBTask;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadRunningManager {

    /**
     * Running tasks in insertion order. Entries added through addRunningTask have distinct mAutoId
     * values.
     */
    private ArrayList<DownloadDBTask> mRunningTaskList = new ArrayList<>();

    protected Lock mLockTask = new ReentrantLock();

    /**
     * A task whose mAutoId is already listed is ignored, so adding the same task twice keeps one
     * entry.
     */
    public void addRunningTask(DownloadDBTask task) {
        mLockTask.lock();
        try {
            if (findRunningTask(task) == -1) {
                mRunningTaskList.add(task);
            }
        } finally {
            mLockTask.unlock();
        }
    }

    /**
     * Returns -1 for a null task. The loop has no break, so the index of the last entry with a
     * matching mAutoId is returned. For example, with [A(id 5), B(id 7)] and an id of 7, the
     * result is 1.
     */
    public int findRunningTask(DownloadDBTask t) {
        int idx = -1;
        if (t != null) {
            for (int i = 0; i < mRunningTaskList.size(); i++) {
                DownloadDBTask d = mRunningTaskList.get(i);
                if (d != null && d.mAutoId == t.mAutoId) {
                    idx = i;
                }
            }
        }
        return idx;
    }

    /**
     * Any id below 0 returns -1 without scanning the list. Otherwise it matches like the overload
     * above.
     */
    public int findRunningTask(long autoID) {
        int idx = -1;
        if (autoID > -1L) {
            for (int i = 0; i < mRunningTaskList.size(); i++) {
                DownloadDBTask d = mRunningTaskList.get(i);
                if (d != null && d.mAutoId == autoID) {
                    idx = i;
                }
            }
        }
        return idx;
    }

    /**
     * Removes at most one entry. An unknown id leaves the list unchanged.
     */
    public void removeTask(long autoId) {
        mLockTask.lock();
        try {
            int idx = findRunningTask(autoId);
            if (idx >= 0) {
                mRunningTaskList.remove(idx);
            }
        } finally {
            mLockTask.unlock();
        }
    }

    /**
     * Returns the running task with that id itself, and only when its mTaskMode is 2. Otherwise it
     * returns null, including when an exception occurs.
     */
    public DownloadDBTask nextGroupTask(long autoId) {
        mLockTask.lock();
        DownloadDBTask task = null;
        try {
            int idx = findRunningTask(autoId);
            if (idx >= 0) {
                DownloadDBTask t = mRunningTaskList.get(idx);
                // only group-mode tasks have a next task
                if (t != null && t.mTaskBase.mTaskMode == 2) {
                    task = t;
                }
            }
        }catch (Throwable e) {
        }
        mLockTask.unlock();

        return task;
    }

    public int getTaskCount() {
        mLockTask.lock();
        int c = 0;
        try {
            c = mRunningTaskList.size();
        }catch (Throwable e){
            c = 0;
        }
        mLockTask.unlock();
        return c;
    }
    /**
     * Reads the mTaskMode of the listed task with that id.
     */
    public int getTaskMode(long autoId) {
        mLockTask.lock();
        // 9 means no running task / invalid mode
        int mode = 9;
        try {
            int idx = findRunningTask(autoId);
            if (idx >= 0) {
                DownloadDBTask t = mRunningTaskList.get(idx);
                mode = t.mTaskBase.mTaskMode;
            }
        }catch (Throwable e) {
            mode = 9;
        }
        mLockTask.unlock();

        return mode;
    }

    public void clear() {
        mLockTask.lock();
        try {
            mRunningTaskList.clear();
        }finally {
            mLockTask.unlock();
        }
    }



}

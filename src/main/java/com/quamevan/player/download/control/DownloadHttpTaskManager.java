/*
 * Stores DownloadTaskHttp objects matched by their initial URL so callers can add, find, count,
 * check completion of, stop and remove them.
 */
package com.quamevan.player.download.control;

import com.quamevan.player.common.download.DownloadTaskHttp;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Lock-guarded list of HTTP download tasks. Indices from findTask stay valid only until the list
 * changes, so the methods that use one hold the lock around the lookup too.
 */
public class DownloadHttpTaskManager {
    private ArrayList<DownloadTaskHttp> mDownloadList = new ArrayList<>();
    private Lock lockTask = new ReentrantLock();

    public void addTask(DownloadTaskHttp task) {
        lockTask.lock();

        try {
            mDownloadList.add(task);
        } finally {
            lockTask.unlock();
        }
    }

    /**
     * Scans the whole list without stopping, so it returns the last task whose mInitUrl equals
     * strUrl, or -1. With URLs A, B, A, searching A gives 2. An exception during the scan, such as
     * one from a null mInitUrl, is swallowed, and the index found so far is returned.
     */
    public int findTask(String strUrl) {
        int nIndex = -1;

        lockTask.lock();

        try {
            for (int ii = 0; ii < mDownloadList.size(); ii++) {
                DownloadTaskHttp task = mDownloadList.get(ii);
                if (task.getTaskInfo().mInitUrl.equals(strUrl)) {
                    nIndex = ii;
                }
            }
        } catch (Throwable e) {
        }

        lockTask.unlock();

        return nIndex;
    }

    public int getCount() {
        int nCount = 0;

        lockTask.lock();

        try {
            nCount = mDownloadList.size();
        } catch (Throwable e) {
            nCount = 0;
        }

        lockTask.unlock();

        return nCount;
    }

    /**
     * Returns null for an index outside the list rather than throwing.
     */
    public DownloadTaskHttp getTask(int nIndex) {
        DownloadTaskHttp task = null;

        lockTask.lock();

        try {
            if (nIndex >= 0 && nIndex < mDownloadList.size()) {
                task = mDownloadList.get(nIndex);
            }
        } catch (Throwable e) {
            task = null;
        }

        lockTask.unlock();

        return task;
    }

    /**
     * Removes the first entry equal to task under List.remove(Object) rules; returns false for
     * null or when nothing matched.
     */
    public boolean removeTask(DownloadTaskHttp task) {
        boolean bRet = false;

        lockTask.lock();

        try {
            if (task != null) {
                bRet = mDownloadList.remove(task);
            }
        } catch (Throwable e) {
            bRet = false;
        }

        lockTask.unlock();

        return bRet;
    }


    /**
     * Removes only the last entry with this URL, the one findTask picks; earlier duplicates stay.
     */
    public boolean removeTask(String strUrl) {
        boolean bRet = false;

        // The lock is held from the lookup on (findTask takes it again), so the index stays valid.
        lockTask.lock();
        try {
            int nIndex = findTask(strUrl);
            if (nIndex >= 0) {
                mDownloadList.remove(nIndex);
                bRet = true;
            }
        } finally {
            lockTask.unlock();
        }

        return bRet;
    }

    /**
     * False when no task has this URL; otherwise the last such task's isIsFinished result.
     */
    public boolean isFinished(String strUrl) {
        boolean bRet = false;

        lockTask.lock();
        try {
            int nIndex = findTask(strUrl);
            if (nIndex >= 0) {
                DownloadTaskHttp httpTask = mDownloadList.get(nIndex);
                if (httpTask != null) {
                    bRet = httpTask.isIsFinished();

                }
            }
        } finally {
            lockTask.unlock();
        }

        return bRet;
    }

    /**
     * Passes runningState to setRunning on the last task with this URL. Does nothing when there is
     * none.
     */
    public void stopTask(String strUrl, int runningState) {
        lockTask.lock();
        try {
            int nIndex = findTask(strUrl);
            if (nIndex >= 0) {
                DownloadTaskHttp httpTask = mDownloadList.get(nIndex);
                if (httpTask != null) {
                    httpTask.setRunning(runningState);
                }
            }
        } finally {
            lockTask.unlock();
        }
    }
}

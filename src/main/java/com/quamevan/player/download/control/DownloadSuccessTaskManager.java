/*
 * Holds the status records of completed downloads, with at most one record per mAutoId when added
 * through addTask. Every access goes through lockTask. Readers can fetch by index, take the count,
 * or take a copy of the whole list with cloneData.
 */
package com.quamevan.player.download.control;

import com.quamevan.player.common.download.TaskStatus;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadSuccessTaskManager {
    private ArrayList<TaskStatus> mSuccessedList = new ArrayList<>();

    /**
     * Must be reentrant, because addTask holds it while calling findTask, which locks it again.
     */
    private Lock lockTask = new ReentrantLock();

    /**
     * Returns false when an entry with the same mAutoId is already listed. The lock is held from
     * the lookup (findTask takes it again) to the add.
     */
    public boolean addTask(TaskStatus task) {
        lockTask.lock();
        try {
            int idx = findTask(task);
            if (idx == -1) {
                return mSuccessedList.add(task);
            }
        }finally {
            lockTask.unlock();
        }
        return false;
    }

    /**
     * Returns the index of the first record with the same mAutoId. If there is no match, or any
     * exception occurs during the scan, it returns -1.
     */
    public int findTask(TaskStatus task) {
        int idx = -1;
        lockTask.lock();
        try {
            for(int i = 0;i < mSuccessedList.size();i++) {
                TaskStatus t = mSuccessedList.get(i);
                if (t.mAutoId == task.mAutoId) {
                    idx = i;
                    break;
                }
            }
        }catch (Throwable e){
            idx = -1;
        }
        lockTask.unlock();

        return idx;
    }

    public int getCount() {
        lockTask.lock();
        int c = 0;
        try {
            c = mSuccessedList.size();
        }catch (Throwable e) {
            c = 0;

        }
        lockTask.unlock();
        return c;
    }

    /**
     * Indexes outside 0 to size minus 1 yield null instead of throwing.
     */
    public TaskStatus getData(int idx) {
        TaskStatus task = null;
        lockTask.lock();
        try {
            if (idx >= 0 && idx < mSuccessedList.size()) {
                task = mSuccessedList.get(idx);
            }
        }catch (Throwable e){
            task = null;
        }
        lockTask.unlock();
        return task;
    }

    public void clear() {
        lockTask.lock();
        try {
            mSuccessedList.clear();
        }finally {
            lockTask.unlock();
        }
    }

    /**
     * ArrayList.clone makes a new list that shares the same TaskStatus objects. Callers can
     * iterate it without the lock, but changes to the records themselves are seen by both lists.
     */
    public ArrayList<TaskStatus> cloneData() {
        lockTask.lock();
        try {
            return (ArrayList<TaskStatus>)(mSuccessedList.clone());
        }finally {
            lockTask.unlock();
        }
    }
}

/*
 * Keeps the ordered list of rows the download screen shows; each row is either a single task or a
 * group of tasks that share a film id, and one ReentrantLock guards the list. Rows are added with
 * duplicate checks and updated by auto id from progress, completion and feedback messages. They
 * are removed by auto id or by lists of indexes. After changes the list is re-sorted so that
 * status-1 tasks come first, but progress updates re-sort at most once per SORT_INTERVAL unless
 * the new status is not 1. The find methods take no lock, so the locked methods call them while
 * holding lockTask.
 */
package com.quamevan.player.paly.download_base;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 下载任务数据存放
 *   包括:存放下载任务的刷新显示信息,面向UI数据
 */
public class DownloadDatasProvider extends DownloadDatasBase {

    /**
     * Milliseconds between throttled re-sorts. After a sort at 600 ms, a progress update at 1500
     * ms (900 ms later) does not re-sort, but one at 1600 ms does.
     */
    private static final long SORT_INTERVAL = 1000;

    /**
     * getDatas returns this list itself rather than a copy.
     */
    private ArrayList<TaskShowUIInfoBase> mDatas = new ArrayList<>();

    private Lock lockTask = new ReentrantLock();
    /**
     * Time of the last sort in ms. It starts at 0, so the first throttled update always sorts.
     */
    private long mLastSortTime = 0;

    public ArrayList<TaskShowUIInfoBase> getDatas(){ return mDatas; }

    public boolean addData(TaskShowUIInfoBase item){
        boolean result = false;
        lockTask.lock();
        try {
            // A group item joins the group that has the same film id, and that group is created
            // and appended first if none exists. The result reflects whether the group accepted
            // the item, which requires that its URL is not already in that group.
            if (item instanceof TaskShowUIGroupItem)
            {
                TaskShowUIGroupItem groupItem = (TaskShowUIGroupItem) item;
                int idx = findDataByFilmId(groupItem.mFilmId);
                // The row matched by film id is treated as a group. A new group takes its ids,
                // name and image from this first item.
                TaskShowUIGroup group = idx < 0 ? new TaskShowUIGroup(item) : (TaskShowUIGroup) mDatas.get(idx);
                if (idx < 0)
                {
                    mDatas.add(group);
                }
                if (group.addData(groupItem))
                {
                    result = true;
                }
            }else if (item instanceof TaskShowUIInfo)
            {
                TaskShowUIInfo newItem = (TaskShowUIInfo) item;
                int idx = findDataByUrl(newItem.mInitUrl);
                if (idx < 0)
                {
                    mDatas.add(item);
                    result = true;
                }
            }
        }catch(Throwable ev){
            LogUtil.d("DownloadDatasProvider->addData: failed, ", ev);
        }
        finally{
            lockTask.unlock();
        }
        return result;
    }

    /**
     * Java picks this overload whenever the argument's static type is TaskShowUIInfo or
     * TaskShowUIGroupItem, so a group item reaches the grouping branch above only when passed as
     * TaskShowUIInfoBase.
     */
    public boolean addData(TaskShowUIInfo item){
        boolean result = false;
        lockTask.lock();
        try {
            int idx = findDataByUrl(item.mInitUrl);
            if (idx < 0) {
                mDatas.add(item);
                result = true;
            }
        }catch(Throwable ev){
            LogUtil.d("DownloadDatasProvider->addData: failed, ", ev);
        }
        finally{
            lockTask.unlock();
        }
        return result;
    }

    //按下载情况排序
    public void sortDatasByRunning()
    {
        // Sorts rows ascending. Group items are ordered by stage index, single tasks by status
        // rank and then creation time, and groups by creation time. In a mixed pair with a group,
        // the group goes after the other row.
        Comparator<TaskShowUIInfoBase> comparator = new Comparator<TaskShowUIInfoBase>() {
            @Override
            public int compare(TaskShowUIInfoBase o1, TaskShowUIInfoBase o2) {
                if (o1 instanceof TaskShowUIGroupItem && o2 instanceof TaskShowUIGroupItem) {//组视频
                    TaskShowUIGroupItem item1 = (TaskShowUIGroupItem) o1;
                    TaskShowUIGroupItem item2 = (TaskShowUIGroupItem) o2;
                    if (item1.mFilm_stage_index == item2.mFilm_stage_index)
                    {
                        return 0;
                    }
                    if (item1.mFilm_stage_index > item2.mFilm_stage_index)
                    {
                        return 1;
                    }
                    if (item1.mFilm_stage_index < item2.mFilm_stage_index)
                    {
                        return -1;
                    }
                }else if (o1 instanceof TaskShowUIInfo && o2 instanceof TaskShowUIInfo) {//单视频
                    TaskShowUIInfo taskItem1 = (TaskShowUIInfo) o1;
                    TaskShowUIInfo taskItem2 = (TaskShowUIInfo) o2;

                    // Status 1 ranks 0 and every other status ranks 1, so between statuses 1 and 0
                    // the status-1 task sorts first. Equal ranks fall back to the older creation
                    // time first.
                    int rank1 = taskItem1.mStatus.mTaskStatus == 1 ? 0 : 1;
                    int rank2 = taskItem2.mStatus.mTaskStatus == 1 ? 0 : 1;
                    if (rank1 != rank2) {
                        return rank1 - rank2;
                    }
                    return Long.compare(taskItem1.mCreatedTime, taskItem2.mCreatedTime);
                }else if (o1 instanceof TaskShowUIGroup && o2 instanceof TaskShowUIGroup)
                {
                    if (o1.mCreatedTime == o2.mCreatedTime)
                    {
                        return 0;
                    }
                    if (o1.mCreatedTime > o2.mCreatedTime)
                    {
                        return 1;
                    }
                    if (o1.mCreatedTime < o2.mCreatedTime)
                    {
                        return -1;
                    }
                }
                // Reached for pairs of different kinds: a group against any other row sorts after
                // it, and other mixes compare equal.
                if ((o1 instanceof TaskShowUIGroup) != (o2 instanceof TaskShowUIGroup)) {
                    return o1 instanceof TaskShowUIGroup ? 1 : -1;
                }
                return 0;
            }
        };
        // Sorts in place without taking lockTask; the methods in this class call it while already
        // holding the lock.
        Collections.sort(mDatas, comparator);
    }

    //更新下载进度信息
    public boolean updateData(TaskStatus status, int[] pos)
    {
        // Copies progress into the matching row's status and writes that row's index before any
        // re-sort to pos[0], or -1 if no row matches; pos needs at least one element. Returns true
        // only when a sort ran, which means the whole list may have moved and not just one row.
        boolean result = false;
        lockTask.lock();
        int idx = -1;
        try{
            idx = findDataByAutoId(status.mAutoId);
            if (idx > -1)
            {
                TaskShowUIInfoBase item = mDatas.get(idx);
                if (item instanceof TaskShowUIInfo)
                {
                    TaskShowUIInfo taskInfo = (TaskShowUIInfo) item;
                    taskInfo.mStatus.copyValues(status);
                    long curTime = System.currentTimeMillis();
                    // Sorts when the interval has passed, or at once when the new status is
                    // anything but 1, so a status change moves the row without waiting.
                    if (curTime - mLastSortTime >= SORT_INTERVAL || status.mTaskStatus != 1) {
                        sortDatasByRunning();
                        mLastSortTime = curTime;
                        result = true;
                    }
                }
            }
        }catch (Throwable ev){}
        finally {
            lockTask.unlock();
        }
        // Written after unlocking, and it keeps the pre-sort index even when result is true.
        pos[0] = idx;
        return result;
    }

    //任务完成时的更新
    public boolean updateData(DownloadPlayUrl task)
    {
        // Sets the local URL of the row with the task's auto id to the play URL. Returns true
        // whenever the auto id is found, even when the row is a group and nothing changes.
        boolean result = false;
        lockTask.lock();
        try {
            int idx = findDataByAutoId(task.mAutoId);
            if (idx > -1)
            {
                TaskShowUIInfoBase item = mDatas.get(idx);
                if (item instanceof TaskShowUIInfo) {
                    TaskShowUIInfo taskShow = (TaskShowUIInfo) item;
                    taskShow.mLocalUrl = task.mPlayUrl;
                }
                result = true;
            }
        }catch(Throwable ev){}
        finally{
            lockTask.unlock();
        }
        return result;
    }

    //删除元素
    public int removeData(long autoId)
    {
        // Returns the removed index, or -1 when no top-level row has this auto id; items inside
        // groups are not searched one by one.
        int idx = -1;
        lockTask.lock();
        try{
            idx = findDataByAutoId(autoId);
            if (idx > -1) {
                mDatas.remove(idx);
            }else
            {
                LogUtil.d("DownloadDatasProvider->removeData:remove failed , autoid=", autoId);
            }
        } catch(Throwable ev){}
        finally{
            lockTask.unlock();
        }
        return idx;
    }

    //从任务状态中删除元素
    public int removeData(TaskStatus taskStatus)
    {
        return removeData(taskStatus.mAutoId);
    }

    //更新任务反馈状态
    public boolean updateFeedback(TaskCookFeedback feedback){
        // Applies a feedback to the matching single-task row and re-sorts whenever a row is
        // updated. It also resets the throttle clock, so the next progress update waits a full
        // interval before sorting.
        boolean result = false;
        lockTask.lock();
        try{
            int idx = findDataByAutoId(feedback.mAutoId);
            if (idx > -1)
            {
                TaskShowUIInfoBase item = mDatas.get(idx);
                if (item instanceof TaskShowUIInfo)
                {
                    TaskShowUIInfo tinfo = (TaskShowUIInfo) item;
                    tinfo.copyValues(feedback);
                    mDatas.set(idx, tinfo);
                    sortDatasByRunning();
                    mLastSortTime = System.currentTimeMillis();
                    result = true;
                }

            }
        }catch (Throwable ev){}
        finally {
            lockTask.unlock();
        }
        return result;
    }

    //按autoid查找索引
    public int findDataByAutoId(long autoIid)
    {
        // A linear scan for the first row with this auto id, taking no lock; callers hold
        // lockTask.
        int result = -1;
        for (int i=0; i<mDatas.size(); ++i)
        {
            if (mDatas.get(i).mAutoId == autoIid) {
                return i;
            }
        }
        return result;
    }

    //按filmid查找索引
    public int findDataByFilmId(String filmId)
    {
        // Uses equals on each row's mFilmId, so every row checked before a match must have a
        // non-null film id.
        int result = -1;
        for (int i=0; i<mDatas.size(); ++i)
        {
            if (mDatas.get(i).mFilmId.equals(filmId)) {
                return i;
            }
        }
        return result;
    }

    //按initURL查找已有数据
    public int findDataByUrl(String iniUrl)
    {
        int result = -1;
        for (int i=0; i<mDatas.size(); ++i)
        {
            TaskShowUIInfoBase item = mDatas.get(i);
            // Only single-task rows can match, so a URL held only inside a group gives -1.
            if (item instanceof TaskShowUIInfo) {
                TaskShowUIInfo taskShow = (TaskShowUIInfo) item;
                if (taskShow.mInitUrl.equals(iniUrl)) {
                    return i;
                }
            }
        }
        return result;
    }

    // 获取给定索引的行数据
    public TaskShowUIInfoBase getRowData(int index){
        // Returns null for an out-of-range index instead of throwing.
        TaskShowUIInfoBase result = null;
        lockTask.lock();
        try{
            if (index >= 0 && index < mDatas.size()) {
                result = mDatas.get(index);
            }
        }catch (Throwable ev){}
        finally {
            lockTask.unlock();
        }
        return result;
    }

    //设置给定索引的数据
    public boolean setRowData(int index, TaskShowUIInfoBase item){
        boolean result = false;
        lockTask.lock();
        try{
            if (index >= 0 && index < mDatas.size())
            {
                mDatas.set(index, item);
                result = true;
            }
        }catch (Throwable ev){}
        finally {
            lockTask.unlock();
        }
        return result;
    }

    /**
     * 删除数据
     * @param poses 索引列表
     */
    public void deleteData(ArrayList<Integer> poses)
    {
        lockTask.lock();
        try {
            //列表必须先排序
            Collections.sort(poses);
            // Removing from the highest index down keeps the lower indexes valid. For [1,3], row 3
            // goes first and then row 1; removing row 1 first would shift the old row 3 to index
            // 2. Out-of-range indexes are skipped.
            for(int i=poses.size()-1; i>=0; --i)
            {
                int pos = poses.get(i);
                if (pos >=0 && pos < mDatas.size()) {
                    mDatas.remove(pos);
                }
            }
        }finally
        {
            lockTask.unlock();
        }
    }

    /**
     * 设置等待状态
     */
    public boolean updateWaittingState(ArrayList<Long> autoids)
    {
        // Sets status 0 on each listed single-task row and leaves group rows and unknown ids
        // alone. Unlike progress updates, these status changes do not force a sort, which runs
        // only when SORT_INTERVAL has passed; the result tells whether it ran.
        boolean result = false;
        lockTask.lock();
        try{
            for(int i=autoids.size()-1; i>=0; --i)
            {
                int idx = findDataByAutoId(autoids.get(i));
                if (idx > -1)
                {
                    TaskShowUIInfoBase item = mDatas.get(idx);
                    if (item instanceof TaskShowUIInfo)
                    {
                        TaskShowUIInfo tinfo = (TaskShowUIInfo) item;
                        tinfo.mStatus.mTaskStatus = 0;
                        mDatas.set(idx, item);
                    }
                }else
                {
                    LogUtil.d("updateWaittingState: autoid = ", autoids.get(i), " not found.");
                }
            }
            long curTime = System.currentTimeMillis();
            if (curTime - mLastSortTime >= SORT_INTERVAL) {//进行排序操作
                sortDatasByRunning();
                mLastSortTime = curTime;
                result = true;
            }
        }catch (Throwable ev){}
        finally {
            lockTask.unlock();
        }
        return result;
    }

    //取得数据总量
    public int getCount()
    {
        int result = 0;
        lockTask.lock();
        try{
            result = mDatas.size();
        }catch (Throwable ev){}
        finally {
            lockTask.unlock();
        }
        return result;
    }

    public void clear()
    {
        lockTask.lock();
        try{
            mDatas.clear();
        }finally{
            lockTask.unlock();
        }
    }
}

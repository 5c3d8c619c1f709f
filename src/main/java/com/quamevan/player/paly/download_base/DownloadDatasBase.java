/*
 * Defines the plain records the download list shows: a base record with ids, names and creation
 * time, a single-task record with status and URLs, and a group that gathers items of one film
 * under one row. A group guards its item list with its own lock and skips items whose initial URL
 * is already present. As items are added, the group keeps the newest item creation time and a
 * running total of file sizes. TaskRequestDelete copies out of a task record the fields a delete
 * request carries.
 */
package com.quamevan.player.paly.download_base;

import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadDatasBase {

    public static class TaskShowUIInfoBase
    {
        public long mAutoId;
        public String mName;
        public String mImgPath;
        public String mSource;
        public long mFilmAutoId = 0;
        public String mFilmId = "";
        public long mCreatedTime = 0;
    }

    /**
     * A group member has every field of a single task; the distinct type is what lets
     * DownloadDatasProvider's base-typed addData route it into a group instead of the top-level
     * list.
     */
    public static class TaskShowUIGroupItem extends TaskShowUIInfo{}

    public static class TaskShowUIGroup extends TaskShowUIInfoBase
    {
        private long mTotalSize = 0;
        private Lock lockTask = new ReentrantLock();
        /**
         * Items are kept in insertion order. mTotalSize and mCreatedTime are derived from them
         * only when items are added, and nothing in this class removes items.
         */
        protected ArrayList<TaskShowUIGroupItem> mTaskGroups = new ArrayList<>();

        public TaskShowUIGroup(long autoId, String sourceName, String name, String imgPath, long filmAutoid, String filmid){
            mAutoId = autoId;
            mSource = sourceName;
            mName = name;
            mImgPath = imgPath;
            mFilmAutoId = filmAutoid;
            mFilmId = filmid;
        }

        /**
         * Copies only identity fields; mCreatedTime stays 0 and is raised by addData as items
         * arrive.
         */
        public TaskShowUIGroup(TaskShowUIInfoBase item)
        {
            mAutoId = item.mAutoId;
            mSource = item.mSource;
            mName = item.mName;
            mImgPath = item.mImgPath;
            mFilmAutoId = item.mFilmAutoId;
            mFilmId = item.mFilmId;
        }

        public long getTotalSize(){ return mTotalSize; }

        public int getCount(){ return mTaskGroups.size(); }

        //添数据及处理
        public boolean addData(TaskShowUIGroupItem item){
            boolean result = false;
            lockTask.lock();
            try{
                // findDataByUrl takes no lock itself, so it is called here while lockTask is held.
                int idx = findDataByUrl(item.mInitUrl);
                if (idx < 0) {
                    result = mTaskGroups.add(item);
                    // The group time tracks the newest item: adding items created at 100, then
                    // 250, then 180 leaves mCreatedTime at 250.
                    if (item.mCreatedTime > this.mCreatedTime) {
                        this.mCreatedTime = item.mCreatedTime;
                    }
                    // Size is added once per accepted item; an item whose URL is already in the
                    // group adds nothing.
                    mTotalSize += item.mStatus.mFileSize;
                    result = true;
                }
            }catch (Throwable e){}
            finally
            {
                lockTask.unlock();
            }
            return result;
        }

        public TaskShowUIGroupItem getItem(int index)
        {
            TaskShowUIGroupItem result = null;
            lockTask.lock();
            try{
                if (index >= 0 && index < mTaskGroups.size()) {
                    result = mTaskGroups.get(index);
                }
            }catch (Throwable e){}finally {
                lockTask.unlock();
            }
            return result;
        }

        /**
         * A linear scan that returns the first index whose mInitUrl equals url, or -1; it holds no
         * lock of its own.
         */
        public int findDataByUrl(String url)
        {
            int result = -1;
            for (int i=0; i<mTaskGroups.size(); ++i)
            {
                TaskShowUIInfo item = mTaskGroups.get(i);
                if (item.mInitUrl.equals(url)) {
                    return i;
                }
            }
            return result;
        }

        //获取未观看的数量
        public int getUnplayCount()
        {
            lockTask.lock();
            int result = 0;
            try{
                for(int i=0; i<mTaskGroups.size(); ++i)
                {
                    // Counts items whose mIsPlayed is still false; an empty group gives 0.
                    if (mTaskGroups.get(i).mIsPlayed == false) {
                        ++ result;
                    }
                }
            }catch (Throwable ev){}
            finally {
                lockTask.unlock();
            }
            return result;
        }
    }

    public static class TaskShowUIInfo extends TaskShowUIInfoBase
    {
        public TaskStatus mStatus;
        public String mLocalUrl;
        public String mInitUrl;
        public String mDownloadUrl;
        public int mTaskMode = 0;
        public String mFilm_stage_name;
        public long mSubGroupId = 0;
        public long mFilm_stage_index = -1;
        public long mStageId = 0;
        public boolean mIsPlayed = false;
        public boolean mIsOnline = true;

        /**
         * Fills this record from a completion feedback. The local URL is the save folder joined
         * with the file name, so save path /d and file a.mp4 give /d/a.mp4. mStatus must already
         * be set, because its fields are written in place.
         */
        public void copyValues(TaskCookFeedback feedback)
        {
            mAutoId = feedback.mAutoId;
            mLocalUrl = new File(feedback.mSavePath, feedback.mFileName).getAbsolutePath();
            mStatus.mTaskId = feedback.nTaskId;
            mStatus.mErrorCode = feedback.nErrorCode;
            // Error code 9000 maps to task status 1 and any other code to status 3;
            // DownloadDatasProvider's sort places status-1 tasks first.
            if (feedback.nErrorCode == 9000)
            {
                mStatus.mTaskStatus = 1;
            }else
            {
                mStatus.mTaskStatus = 3;
            }
        }
    }

    /**
     * 提交删除任务到下载队列管理线程
     */
    public static class TaskRequestDelete
    {
        public long mAutoId;
        public String mLocalUrl;
        public long mTaskId;
        public long mFilmAutoId;
        public int mTaskMode;
        public long mStageId;
        public String mFilmName;
        public String mFilmStageName;

        /**
         * Reads info.mStatus for the task id, so the status must be non-null.
         */
        public TaskRequestDelete(TaskShowUIInfo info)
        {
            mAutoId = info.mAutoId;
            mLocalUrl = info.mLocalUrl;
            mTaskId = info.mStatus.mTaskId;
            mFilmAutoId = info.mFilmAutoId;
            mTaskMode = info.mTaskMode;
            mStageId = info.mStageId;
            mFilmName = info.mName;
            mFilmStageName = info.mFilm_stage_name;
        }

        /**
         * This constructor takes no task mode, so mTaskMode keeps its default of 0.
         */
        public TaskRequestDelete(long autoid, long taskid, String localUrl, long filmAutoId, long stageId, String filmName, String filmStageName)
        {
            mAutoId = autoid;
            mLocalUrl = localUrl;
            mTaskId = taskid;
            mFilmAutoId = filmAutoId;
            mStageId = stageId;
            mFilmName = filmName;
            mFilmStageName = filmStageName;
        }
    }
}

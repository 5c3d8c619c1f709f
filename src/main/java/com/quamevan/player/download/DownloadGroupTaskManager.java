/*
 * Keeps an in-memory list of group download tasks, each built from a playlist file (ffconcat for
 * one source, m3u8 for all others) and the segment files already saved beside it. addTaskFromDisk
 * rebuilds a task from a playlist already on disk, while addTask first fetches the playlist from
 * the cooked URL and then decides whether anything is left to download. Callers refer to tasks by
 * their position in mTaskList, found by original URL, sub-group id or auto id. Adding, getting and
 * removing tasks lock the manager instance, and file deletion runs on separate background threads.
 */
package com.quamevan.player.download;

import android.util.Log;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.download.DownloadGroupTask;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.paly.download_base.DownloadDatasBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class DownloadGroupTaskManager {

    /**
     * Indexes returned by the add and find methods are positions in this list, so they shift down
     * by one for every later entry when removeTask removes an element.
     */
    public ArrayList<DownloadGroupTask> mTaskList = new ArrayList<DownloadGroupTask>();
    /**
     * Holds the most recent list passed to delFileInThread.
     */
    ArrayList<DownloadDatasBase.TaskRequestDelete> mDeleteAutoIdList;

    /**
     * Linear scan comparing the original (uncooked) URL; returns the first matching position, or
     * -1 when nothing matches or the list is empty.
     */
    public int findTask(String strUrl)
    {
        for (int i=0; i<mTaskList.size(); i++)
        {
            DownloadGroupTask task = null;
            task = mTaskList.get(i);
            if (task.mInitUrl.equals(strUrl))
                return i;
        }

        return -1;
    }

    /**
     * Sub-group ids come from System.currentTimeMillis() at creation, so two tasks created in the
     * same millisecond share an id and the lower position is returned.
     */
    public int findTask(long subGroupId)
    {
        for (int i=0; i<mTaskList.size(); i++)
        {
            DownloadGroupTask task = null;
            task = mTaskList.get(i);
            if (task.mSubGroupId == subGroupId)
                return i;
        }

        return -1;
    }

    public int findTaskByAutoId(long autoDownloadId)
    {
        for (int i=0; i<mTaskList.size(); i++)
        {
            DownloadGroupTask task = null;
            task = mTaskList.get(i);
            if (task.mAutoId == autoDownloadId)
                return i;
        }

        return -1;
    }

    /**
     * Always appends the task and returns its new index. When initM3U8Folder returns an empty
     * path, the task is still added but has no local playlist, file list or parsed entries.
     */
    public int addTaskFromDisk(String strInitUrl, String strCookUrl,
                       long autoDownloadId,
                       long downloadSize, long downloadTOtalFileSize,
                       String savePath, String source, Map<?, ?> headers)
    {
        synchronized (this)
        {
            DownloadGroupTask newGroup = new DownloadGroupTask();
            newGroup.mHttpHeaders = headers;
            newGroup.mInitUrl = strInitUrl;
            newGroup.mStrUrl = strCookUrl;
            // The creation time in milliseconds serves as the sub-group id that findTask(long)
            // matches.
            newGroup.mSubGroupId = System.currentTimeMillis();
            newGroup.mSavePath = savePath;
            newGroup.mAutoId = autoDownloadId;
            newGroup.mDownloadSize = downloadSize;
            newGroup.mSource = source;
            if(source.equals(VideoUtil.SOURCE_BILIBILI)) {
                String dstPath = newGroup.initM3U8Folder(savePath);
                if (dstPath.length() > 0) {

                    // The playlist name is the MD5 of the original URL, so the same URL always
                    // maps to the same local file inside the prepared folder.
                    String strM3u8LocalFile = FileFunction.MD5String(strInitUrl);
                    strM3u8LocalFile += ".ffconcat";
                    newGroup.mSrcLocalPath = new File(dstPath, strM3u8LocalFile).getAbsolutePath();
                    newGroup.mLocalParentPath = new File(newGroup.mSrcLocalPath).getParent();
                    // Lists the segment files already present in the playlist's folder before the
                    // playlist is parsed.
                    newGroup.mDownloadFiles = DownloadGroupTask.seachFiles(newGroup.mLocalParentPath);
                    newGroup.ParseFFConcat(newGroup.mSrcLocalPath);
                }

                mTaskList.add(newGroup);

                return mTaskList.size() - 1;
            }else {
                String dstPath = newGroup.initM3U8Folder(savePath);
                if (dstPath.length() > 0) {

                    String strM3u8LocalFile = FileFunction.MD5String(strInitUrl);
                    strM3u8LocalFile += ".m3u8";
                    newGroup.mSrcLocalPath = new File(dstPath, strM3u8LocalFile).getAbsolutePath();
                    newGroup.mLocalParentPath = new File(newGroup.mSrcLocalPath).getParent();
                    newGroup.mDownloadFiles = DownloadGroupTask.seachFiles(newGroup.mLocalParentPath);
                    newGroup.ParserM3U8(newGroup.mSrcLocalPath);
                }

                mTaskList.add(newGroup);

                return mTaskList.size() - 1;
            }
        }
    }
    /**
     * Set only when addTask returns -2, so a caller can still reach a finished task that was not
     * added to mTaskList.
     */
    protected DownloadGroupTask mLastGroupTask;

    public DownloadGroupTask getLastGroupTask()
    {
        return mLastGroupTask;
    }

    /***
     * @return the task index on success;
     *          -1, error;
     *          -2, ok, but already downloaded.
     */
    public int addTask(String strInitUrl, String strCookUrl,
                       long autoDownloadId,
                       long downloadSize, long downloadTOtalFileSize,
                       String savePath, String source, Map<?, ?> headers)
    {
        // Unlike addTaskFromDisk, this downloads the playlist from strCookUrl first. On -1 or -2
        // nothing is appended to mTaskList.
        synchronized (this)
        {
            // Same field setup as addTaskFromDisk, but mDownloadSize is assigned only after
            // parsing.
            DownloadGroupTask newGroup = new DownloadGroupTask();
            newGroup.mHttpHeaders = headers;
            newGroup.mInitUrl = strInitUrl;
            newGroup.mStrUrl = strCookUrl;
            newGroup.mSubGroupId = System.currentTimeMillis();
            newGroup.mSavePath = savePath;
            newGroup.mAutoId = autoDownloadId;

            newGroup.mSource = source;
            if(source.equals(VideoUtil.SOURCE_BILIBILI)) {
                String dstPath = newGroup.downloadFFConcat(strCookUrl, savePath, headers);
                // The fetched ffconcat file must exist on disk before it can be parsed; otherwise
                // the task is dropped with -1.
                if (FileFunction.fileIsExists(dstPath) == false) {
                    Log.i("DownloadManager", "add group Task file is not exist");
                    return -1;
                }

                newGroup.ParseFFConcat(dstPath);

                LogUtil.d("DownloadGroupTaskManager->addTask:localfile=", savePath, ", filecount=", newGroup.mAllFiles.size());

                // Starts the download index at getDownloadFileCount(), after the parse has filled
                // the task's file lists.
                newGroup.setDownloadIndex(newGroup.getDownloadFileCount());
                newGroup.mDownloadSize = downloadSize;
                // A total size of zero or less leaves mFileTotalSize as the parse left it.
                if (downloadTOtalFileSize > 0)
                    newGroup.mFileTotalSize = downloadTOtalFileSize;

                // Complete when the playlist lists no more files than are already downloaded. For
                // example, 120 listed and 120 present gives -2, and the task is kept only in
                // mLastGroupTask.
                if (newGroup.mAllFiles.size() <= newGroup.mDownloadFiles.size()) {
                    mLastGroupTask = newGroup;
                    return -2;
                }

                mTaskList.add(newGroup);
                return mTaskList.size() - 1;
            }else {
                String dstPath = newGroup.downloadM3U8(strCookUrl, savePath, headers);
                // The m3u8 branch also rejects an empty path before checking that the file exists.
                if (dstPath.length() > 0 && FileFunction.fileIsExists(dstPath)) {
                    newGroup.ParserM3U8(dstPath);

                    LogUtil.d("DownloadGroupTaskManager->addTask:localfile=", savePath, ", filecount=", newGroup.mAllFiles.size());

                    newGroup.setDownloadIndex(newGroup.getDownloadFileCount());
                    newGroup.mDownloadSize = downloadSize;
                    if (downloadTOtalFileSize > 0)
                        newGroup.mFileTotalSize = downloadTOtalFileSize;

                    // Same completeness test as the ffconcat branch: nothing left to fetch returns
                    // -2 without adding the task.
                    if (newGroup.mAllFiles.size() <= newGroup.mDownloadFiles.size()) {
                        mLastGroupTask = newGroup;
                        return -2;
                    }

                    mTaskList.add(newGroup);

                    return mTaskList.size() - 1;
                } else {
                    Log.i("DownloadManager", "add group Task file is not exist");
                    return -1;
                }
            }
        }
    }

    /**
     * Returns null for any out-of-range index, including the -1 that the find methods return.
     */
    public DownloadGroupTask getTask(int index)
    {
        synchronized (this)
        {
            if (index > -1 && index < mTaskList.size())
                return mTaskList.get(index);
        }
        return null;
    }

    /**
     * Regular files are deleted directly and directories recursively through deleteDir. Null,
     * empty or missing paths are ignored.
     */
    protected void delFile(String localUrl){
        if ((localUrl != null) && (localUrl.length() > 0))
        {
            File f = new File(localUrl);
            if (f.exists())
            {
                if (f.isFile())
                    f.delete();
                else
                    FileFunction.deleteDir(f);
            }
        }
    }

    public void UpdateTaskFeedback(TaskCookFeedback feedback)
    {
        int index = findTask(feedback.strUrl);
        if (index >= 0)
        {
            getTask(index);
        }
    }

    private DownloadDatasBase.TaskRequestDelete mDelTask = null;

    /**
     * Returns at once and starts a new thread for each request, so the caller is not told when or
     * whether the delete finished.
     */
    public void delSingleFileInThread(DownloadDatasBase.TaskRequestDelete delReq) {
        mDelTask = delReq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String localUrl = delReq.mLocalUrl;
                delFile(localUrl);
            }
        }).start();
    }

    /**
     * One background thread deletes each request's mLocalUrl in list order. The list is read from
     * that thread, so the caller must not change it afterwards.
     */
    public void delFileInThread(ArrayList<DownloadDatasBase.TaskRequestDelete> deleteList) {
        mDeleteAutoIdList = deleteList;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i=0; i< deleteList.size(); i++) {
                    String localUrl = deleteList.get(i).mLocalUrl;

                    delFile(localUrl);
                }
            }
        }).start();
    }

    /**
     * Scans from the end and stops at the first match, so if several tasks share an auto id, only
     * the one at the highest position is removed.
     */
    public void removeTask(long autoId)
    {
        synchronized (this)
        {
            DownloadGroupTask task = null;
            for(int i=mTaskList.size()-1; i>=0; i--)
            {
                task = mTaskList.get(i);
                if (task.mAutoId == autoId)
                {
                    mTaskList.remove(i);
                    break;
                }
            }
        }
    }

}

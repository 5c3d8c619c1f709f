/*
 * Schedules download tasks. addDBTask parks play-mode tasks in a single slot and queues other
 * tasks by autoId. Each DoRunning call first hands the parked play task to processTask, then moves
 * queued tasks there from the front while fewer than MAX_TASK_COUNT are running. processTask
 * resolves unresolved pages into a media or M3U8 mode, merges a task with an existing play or
 * download of the same initial URL, and reports already finished work through EventBus; otherwise
 * it hands a raw task to the task manager. Completion statuses enter through addTaskFinished and
 * reach onTaskFinished via DownloadFinishedManager, where they either free a running slot or send
 * the running manager's next group task back to processTask.
 */
package com.quamevan.player.download.control;

import android.content.Context;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadGroupTask;
import com.quamevan.player.common.download.DownloadManagerXL;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.HttpConnectionUtil;
import com.quamevan.player.common.download.ParseWebResult;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.common.plugins.NewVideoInfo;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.download.DownloadGroupTaskManager;
import com.quamevan.player.download.DownloadTaskManager;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.quamevan.player.paly.download_base.DownloadManagerBase;
import com.quamevan.player.paly.download_base.DownloadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;

public class DownloadControlManager extends DownloadManagerBase {
    /**
     * Waiting queue in arrival order, guarded by mLockRawTask; DoRunning always takes index 0, and
     * addDBTask skips a task whose mAutoId is already queued.
     */
    private ArrayList<DownloadDBTask> mRawDBTaskList = new ArrayList<>();
    protected Lock mLockRawTask = new ReentrantLock();
    private DownloadTaskManager mTaskMgr;
    private DownloadDBManager mDBMgr;
    private DownloadRunningManager mRunningMgr;
    private DownloadGroupTaskManager mGroupTaskMgr;
    private DownloadFinishedManager mFinishedMgr;
    /**
     * Single play-mode slot: a newer mode 1 task replaces one DoRunning has not yet taken, and
     * DoRunning empties the slot when it takes the task.
     */
    private DownloadDBTask mPlayDBTask = null;

    /**
     * Cap that isMaxTask compares against the running manager's count; queued tasks wait while 3
     * or more are running.
     */
    private static final int MAX_TASK_COUNT = 3;

    public DownloadControlManager(Context ctx, DownloadTaskManager taskManager, DownloadDBManager mDBMgr, DownloadGroupTaskManager mGroupTaskMgr, String strFilePath) {
        super(ctx);
        this.mTaskMgr = taskManager;
        this.mDBMgr = mDBMgr;
        this.mGroupTaskMgr = mGroupTaskMgr;
        mSavePath = strFilePath;

        mRunningMgr = new DownloadRunningManager();
        // The finished manager gets this instance so its DoRunning can call back into
        // onTaskFinished; it is started here so statuses queued through addTaskFinished are
        // handled from construction on.
        mFinishedMgr = new DownloadFinishedManager(ctx, this);
        mFinishedMgr.StartRunningThread();
    }

    public int getMaxTaskCount() {
        return MAX_TASK_COUNT;
    }

    /**
     * Stops the finished manager's thread when this object is finalized; no other method in this
     * class stops it.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (mFinishedMgr != null) {
            mFinishedMgr.StopRunningThread();
        }
    }

    public boolean isMaxTask() {
        return mRunningMgr.getTaskCount() >= getMaxTaskCount();
    }

    /**
     * Linear search by mAutoId that returns the first matching index, or -1. It does not take
     * mLockRawTask itself, so callers must hold it for the index to stay valid; addDBTask and
     * removeDBTaskById do.
     */
    public int findDBTask(long dwAutoId) {
        int ii;
        int dwIndex = -1;

        for (ii = 0; ii < mRawDBTaskList.size(); ii++) {
            if (mRawDBTaskList.get(ii).mAutoId == dwAutoId) {
                dwIndex = ii;
                break;
            }
        }

        return dwIndex;
    }

    public int findDBTask(DownloadDBTask task) {
        return findDBTask(task.mAutoId);
    }

    /**
     * Other modes are first offered to Play2Download, which can turn a matching play into a
     * download instead of queueing anything. Otherwise the task is appended unless its mAutoId is
     * already queued, so adding autoId 7 twice queues it once.
     */
    public void addDBTask(DownloadDBTask task) {
        mLockRawTask.lock();
        try {
            if (task.mTaskBase.mTaskMode == 1) {
                mPlayDBTask = task;
            } else {
                if (!Play2Download(task)) {
                    int index = findDBTask(task);
                    if (index < 0) {
                        mRawDBTaskList.add(task);
                    }
                }
            }
        } finally {
            mLockRawTask.unlock();
        }
    }

    public DownloadDBTask getPlayDBTask() {
        DownloadDBTask ret = null;
        mLockRawTask.lock();
        try {
            ret = mPlayDBTask;
        } catch (Throwable e) {
            ret = null;
        }
        mLockRawTask.unlock();
        return ret;
    }

    public void clearPlayDBTask() {
        mLockRawTask.lock();
        try {
            mPlayDBTask = null;
        } finally {
            mLockRawTask.unlock();
        }
    }

    /**
     * Returns true when the task manager already holds a mode 1 entry for the same initial URL.
     * That entry's mode is switched to this task's mode, and event 1011 is posted with a feedback
     * copy whose mode is 0, so the caller does not queue the task.
     */
    protected boolean Play2Download(DownloadDBTask task) {
        boolean bRet = false;

        com.quamevan.player.common.download.DownloadManagerBase.TaskCook cookTmp = mTaskMgr.findTaskCook(task.mTaskBase.mInitUrl);
        if (cookTmp != null && cookTmp.mTaskMode == 1) {
            TaskCookFeedback feedBack = mTaskMgr.updateTaskMode(task.mTaskBase.mInitUrl, task.mTaskBase.mTaskMode);
            if (feedBack != null) {
                TaskCookFeedback msgFeedBack = feedBack.clone();
                msgFeedBack.mTaskMode = 0;
                DownloadTaskEvent event = new DownloadTaskEvent(1011, msgFeedBack);
                EventBus.getDefault().post(event);
            }

            bRet = true;
        }

        return bRet;
    }


    /**
     * Returns null for an index outside 0..size-1 instead of throwing.
     */
    public DownloadDBTask getDBTask(int dwIndex) {
        DownloadDBTask ret = null;
        mLockRawTask.lock();
        try {
            if (dwIndex >= 0 && dwIndex < mRawDBTaskList.size()) {
                ret = mRawDBTaskList.get(dwIndex);
            }
        } catch (Throwable throwable) {
            ret = null;
        }
        mLockRawTask.unlock();
        return ret;
    }

    public int getDBTaskCount() {
        int count = 0;
        mLockRawTask.lock();
        try {
            count = mRawDBTaskList.size();
        } catch (Throwable throwable) {
            count = 0;
        }

        mLockRawTask.unlock();
        return count;
    }

    /**
     * Only enqueues; the status is handled later, when the finished manager's DoRunning pops it
     * and calls onTaskFinished.
     */
    public void addTaskFinished(TaskStatus status) {
        mFinishedMgr.addStatus(status);
    }

    /**
     * Mode 2 (group) statuses keep their running slot until every file of the group is downloaded.
     * Until then, the running manager's next group task goes straight to processTask, and its
     * result is not used here. Any other mode frees the slot at once.
     */
    public void onTaskFinished(TaskStatus status) {
        if (status.mTaskMode == 2) {
            if (isGroupDone(status)) {
                mRunningMgr.removeTask(status.mAutoId);
            } else {
                DownloadDBTask nextTask = mRunningMgr.nextGroupTask(status.mAutoId);
                if (nextTask != null) {
                    processTask(nextTask);
                }
            }
        } else {
            mRunningMgr.removeTask(status.mAutoId);
        }
    }

    /**
     * Finds the group by the status's mSubGroupId. It is done once getDownloadIndex reaches the
     * file count, for example index 5 with 5 files. Returns false when no group comes back.
     */
    public boolean isGroupDone(TaskStatus status) {
        boolean ret = false;
        int nGroupTaskIndex = mGroupTaskMgr.findTask(status.mSubGroupId);
        DownloadGroupTask groupTask = mGroupTaskMgr.getTask(nGroupTaskIndex);
        if (groupTask != null) {
            ret = groupTask.getDownloadIndex() >= groupTask.mAllFiles.size();
        }
        return ret;
    }

    /**
     * One scheduling pass. The play slot is emptied under the lock before processing, so a play
     * task added meanwhile is kept for the next pass; the play task never takes a running slot.
     */
    @Override
    public boolean DoRunning() {
        DownloadDBTask playTask;
        mLockRawTask.lock();
        try {
            playTask = mPlayDBTask;
            mPlayDBTask = null;
        } finally {
            mLockRawTask.unlock();
        }
        if (playTask != null) {
            processTask(playTask);
        }

        // Drains the queue from the front until it is empty or the cap is hit, and returns true if
        // at least one task was taken. Each taken task leaves the queue whether processTask
        // succeeded or not, and only successes are added to the running manager.
        if (getDBTaskCount() > 0) {
            boolean dwRet = false;
            while (getDBTaskCount() > 0) {
                // At the cap the loop stops after posting 1053 with true; the remaining tasks stay
                // queued for a later pass.
                if (isMaxTask()) {
                    postEvent(1053, true);
                    break;
                }

                DownloadDBTask task = getDBTask(0);
                if (task == null) {
                    break;
                }

                if (processTask(task)) {
                    mRunningMgr.addRunningTask(task);
                }

                // Removed by id rather than index, because processTask may already have removed it
                // through postParseM3U8Failed; in that case nothing is found here.
                removeDBTaskById(task.mAutoId);

                mySleep(100);

                postEvent(1053, isMaxTask());

                dwRet = true;
            }
            return dwRet;
        }


        // Idle path: with nothing queued, non-TV builds call mySleep(500) and post 1053 with
        // whether any task is running, while TV builds return at once.
        if (!UtilBase.isTVPackage()) {
            mySleep(500);

            postEvent(1053, isMaxTask() || mRunningMgr.getTaskCount() > 0);
        }
        return false;
    }

    /**
     * Resolves and starts one task. Returns true when a raw task was handed to the task manager,
     * or when the task is null. Returns false when the task was already finished and reported
     * done, merged into an existing one, redirected, or failed to resolve.
     */
    protected boolean processTask(DownloadDBTask task) {
        // Collects the resolved URL, return code and headers from parseMode. For tasks that skip
        // resolution it stays a fresh ParseWebResult, and its headers still go onto the raw task
        // below.
        ParseWebResult ret = new ParseWebResult();

        if (task != null) {
            // 解析视频地址
            if (task.mTaskBase.mTaskMode == 9) {
                // Mode 9 marks a page still to be resolved, and parseMode leaves 9 when resolution
                // fails. A nonzero mRetCode is reported with that code and a mode still at 9 with
                // the default code; otherwise the mode becomes 0 (plain media) or 2 (M3U8 group).
                task.mTaskBase.mTaskMode = parseMode(task.mTaskBase, ret);

                if (ret.mRetCode != 0) {
                    postParseM3U8Failed(task, ret.mRetCode);
                    return false;
                }

                if (task.mTaskBase.mTaskMode == 9) {
                    postParseM3U8Failed(task);
                    return false;
                }
            }


            if (task.mTaskBase.mTaskMode == 1) {
                // If the task manager already has an entry for this initial URL, event 1034
                // reports it with mode 1 and nothing new starts. Otherwise a finished download of
                // the same URL is replayed from the database as a mode 1 raw task. Only when
                // neither exists does the task go on, with mTaskStatus set to 99.
                com.quamevan.player.common.download.DownloadManagerBase.TaskCook cookTmp = mTaskMgr.findTaskCook(task.mTaskBase.mInitUrl);

                if (cookTmp != null) {
                    TaskCookFeedback msgFeedBack = cookTmp.feedback.clone();
                    msgFeedBack.mTaskMode = 1;
                    DownloadTaskEvent event = new DownloadTaskEvent(1034, msgFeedBack);
                    EventBus.getDefault().post(event);
                    return false;
                } else {
                    //查找已经完成了的下载任务
                    DownloadDBTask downloadedTask = mDBMgr.findTask(task.mTaskBase.mInitUrl);
                    if (downloadedTask != null) {
                        DownloadManagerXL.DownloadRawTask rawTask = DownloadUtils.DBTask2DownloadTask(downloadedTask, mTaskMgr.getSavePath());
                        rawTask.mTaskMode = 1;
                        mTaskMgr.addRawTask(rawTask);
                        return true;
                    } else {
                        task.mTaskBase.mStatus.mTaskStatus = 99;
                    }
                }
            } else {
                // If a play task already exists for the same URL, it is converted to a download in
                // the database and in the task manager, and no second transfer starts. Event 1011
                // carries a feedback copy with mode 0, and returning false keeps the task out of
                // the running slots.
                long playTaskId = mDBMgr.isPlayTask(task.mTaskBase.mInitUrl);
                //如果已经存在该播放任务，
                if (playTaskId > 0) {
                    mDBMgr.updatePlayStatu2Download(playTaskId);
                    TaskCookFeedback feedBack = mTaskMgr.updateTaskMode(task.mTaskBase.mInitUrl, 0);
                    if (feedBack != null) {
                        TaskCookFeedback msgFeedBack = feedBack.clone();
                        msgFeedBack.mTaskMode = 0;
                        DownloadTaskEvent event = new DownloadTaskEvent(1011, msgFeedBack);
                        EventBus.getDefault().post(event);
                    }
                    return false;
                }
            }

            LogUtil.d("DOWNLOAD_MAIN", "TASK mode = " + task.mTaskBase.mTaskMode);

            int nGroupTaskIndex = -1;
            if (task.mTaskBase.mTaskMode == 2) {
                // Group tasks reuse the group with the same initial URL, or register a new one
                // with the task's sizes, save folder, source and resolved headers; a negative
                // index means the group could not start.
                nGroupTaskIndex = mGroupTaskMgr.findTask(task.mTaskBase.mInitUrl);
                if (nGroupTaskIndex < 0) {
                    nGroupTaskIndex = mGroupTaskMgr.addTask(task.mTaskBase.mInitUrl, task.mTaskBase.mDownloadUrl, task.mAutoId, task.mTaskBase.mDownloadSize, task.mTaskBase.mTotalSize, getSaveFolder(task.mTaskBase), task.mTaskBase.mSource, ret.mHttpHeaders);
                    LogUtil.d("DOWNLOAD_MAIN", "TASK download url = " + task.mTaskBase.mDownloadUrl);
                    if (nGroupTaskIndex < 0) {
                        if (nGroupTaskIndex == -2)// The group is already on disk: mark it as done.
                        {
                            // Takes getLastGroupTask as the group found on disk, writes its play
                            // string and folder size to the database as done, and posts 1002
                            // showing status 2. If no group comes back, control falls through to
                            // the failure report below.
                            DownloadGroupTask groupTask = mGroupTaskMgr.getLastGroupTask();
                            if (groupTask != null) {
                                String strPlay = groupTask.generatePlay();

                                TaskStatus status = new TaskStatus();
                                // Both sizes are set to the on-disk folder size, so a 120 MB
                                // folder reads as 120 MB of 120 MB; the shown file size uses it
                                // only when the group has no positive total.
                                status.mDownloadSize = status.mFileSize = CacheSettingUtil.getFolderSize(groupTask.mLocalParentPath);

                                mDBMgr.UpdateGroupDone(task.mAutoId, strPlay, status);

                                DownloadDatasBase.TaskShowUIInfoBase showInfo = DownloadUtils.DBTask2ShowInfoBase(task, true);
                                if (showInfo instanceof DownloadDatasBase.TaskShowUIInfo) {
                                    DownloadDatasBase.TaskShowUIInfo taskShowUIInfo = (DownloadDatasBase.TaskShowUIInfo) showInfo;
                                    taskShowUIInfo.mLocalUrl = strPlay;
                                    taskShowUIInfo.mStatus.mTaskStatus = 2;

                                    if (groupTask.mFileTotalSize <= 0) {
                                        taskShowUIInfo.mStatus.mFileSize = status.mDownloadSize;
                                    }
                                }

                                DownloadTaskEvent event = new DownloadTaskEvent(1002, showInfo);
                                EventBus.getDefault().post(event);
                                return false;
                            }
                        }

                        String.format("[%s] 不是M3U8格式，无法分段下载!", task.mTaskBase.mDownloadUrl);

                        // Any other negative index, or -2 with no last group, is reported as a
                        // parse failure, which also drops the task from the queue and the running
                        // manager.
                        postParseM3U8Failed(task);

                        return false;
                    }
                }
            }

            // 已下载完成的任务，直接通知完成状态
            DownloadDBTask downloadDBTask = mDBMgr.XunLeiDownloadFinished(task.mAutoId);
            // Already finished: only a done event is posted and no raw task is added, so the
            // method returns false.
            if (downloadDBTask != null) {
                DownloadDatasBase.TaskShowUIInfoBase showInfo = DownloadUtils.DBTask2ShowInfoBase(task, true);
                if (showInfo instanceof DownloadDatasBase.TaskShowUIInfo) {
                    DownloadDatasBase.TaskShowUIInfo taskShowUIInfo = (DownloadDatasBase.TaskShowUIInfo) showInfo;
                    taskShowUIInfo.mLocalUrl = downloadDBTask.mTaskBase.mLocalUrl;
                    taskShowUIInfo.mStatus.mTaskStatus = 2;
                }
                DownloadTaskEvent event = new DownloadTaskEvent(1002, showInfo);
                EventBus.getDefault().post(event);
                return false;

            } else {
                //创建任务成功了
                if (task.mTaskBase.mTaskMode != 1) {
                    // Play tasks reaching this point get no 1002 event; other modes are shown with
                    // mTaskStatus 1 before the raw task is added.
                    DownloadDatasBase.TaskShowUIInfoBase showInfo = DownloadUtils.DBTask2ShowInfoBase(task, false);
                    if (showInfo instanceof DownloadDatasBase.TaskShowUIInfo) {
                        DownloadDatasBase.TaskShowUIInfo taskShowUIInfo = (DownloadDatasBase.TaskShowUIInfo) showInfo;
                        taskShowUIInfo.mStatus.mTaskStatus = 1;
                    }
                    DownloadTaskEvent event = new DownloadTaskEvent(1002, showInfo);
                    EventBus.getDefault().post(event);
                }

                DownloadManagerXL.DownloadRawTask rawTask = DownloadUtils.DBTask2DownloadTask(task, mTaskMgr.getSavePath());
                // Group tasks then have these headers replaced by the group's own headers in
                // updateGroupRawTask.
                rawTask.mHttpHeaders = ret.mHttpHeaders;

                if (task.mTaskBase.mTaskMode == 2) {
                    updateGroupRawTask(rawTask, mGroupTaskMgr.getTask(nGroupTaskIndex));
                    LogUtil.d("DOWNLOAD_MAIN", "RawTask strUrl = " + rawTask.mStrUrl);
                }
                mTaskMgr.addRawTask(rawTask);
            }
        }

        return true;
    }


    /**
     * Used where no parser return code is available, with 111046 as the error code.
     */
    protected void postParseM3U8Failed(DownloadDBTask task) {
        postParseM3U8Failed(task, 111046);
    }

    /**
     * Posts the failure through event 1046 as a TaskStatus with mTaskStatus 3, the given code and
     * zero speed, then drops the task from the running manager and the queue. After a nonzero
     * parse code, parseMode has already set the mode to 9, so 9 is reported.
     */
    protected void postParseM3U8Failed(DownloadDBTask task, int code) {
        TaskStatus status = new TaskStatus();
        status.mTaskStatus = 3;
        status.mAutoId = task.mAutoId;
        status.mTaskMode = task.mTaskBase.mTaskMode;
        status.mErrorCode = code;
        status.mDownloadSpeed = 0;
        postEvent(1046, status);

        remove(task.mAutoId);
    }

    /**
     * Returns the response header string that parseHttpHeaderTaskMode matches against playlist
     * types.
     */
    public String getHttpStreamType(String strUrl, Map<?, ?> extHeaders) {
        return HttpConnectionUtil.getHttpResponseHeader(strUrl, "GET", extHeaders);
    }

    public long getHttpStreamLength(String strUrl) {
        return HttpConnectionUtil.getHttpResponseLength(strUrl, "GET");
    }

    /**
     * Returns 9 without touching ret when ret is null. It also returns 9, leaving mDownloadUrl
     * unchanged, when resolution yields no URL or a nonzero code. Otherwise the URL is probed over
     * HTTP for its mode and stored in mDownloadUrl.
     */
    protected int parseMode(DownloadTaskBase base, ParseWebResult ret) {
        int taskMode = 9;
        if (ret == null) {
            return taskMode;
        }

        String strUrl = "";

        Map extHeaders = PluginMidWareManager.Companion.getPlayHeaderMap("headers", base.mSource);
        // parseMode(String...) may replace ret.mHttpHeaders with stream-specific headers, while
        // the probe below keeps using this source-level map.
        ret.mHttpHeaders = extHeaders;

        strUrl = parseMode(base.mInitUrl, base.mSource, ret);

        if (!strUrl.isEmpty() && ret.mRetCode == 0) {
            String httpStrType = getHttpStreamType(strUrl, extHeaders);
            taskMode = parseHttpHeaderTaskMode(httpStrType, strUrl, extHeaders);
            base.mDownloadUrl = strUrl;
        }

        ret.mTaskMode = taskMode;
        return taskMode;
    }

    /**
     * Null or empty header returns 2 without probing. A header containing a listed type also gives
     * 2, for example 'Application/X-MpegURL; charset=utf-8' after lowercasing. Anything else, such
     * as 'video/mp4', triggers a body read that gives 2 only if the body holds the signature.
     */
    protected int parseHttpHeaderTaskMode(String strHttpType, String strUrl, Map<?, ?> extHeaders) {
        final int TASK_MEDIA = 0;
        final int TASK_M3U8 = 2;
        int streamType = TASK_M3U8;

        // do/while(false) lets break jump to the return with the default mode.
        do {
            if (!(strHttpType == null || strHttpType.length() <= 0)) {
                strHttpType = strHttpType.toLowerCase();
            } else {
                break;
            }

            String[] mediaTypes = {"application/vnd.apple.mpegurl", "application/x-mpegurl", "application/octet-stream"};

            int index = -1;
            for (int ii = 0; ii < mediaTypes.length; ii++) {
                index = strHttpType.indexOf(mediaTypes[ii]);
                if (index >= 0) {
                    break;
                }
            }
            if (index > -1) {
                streamType = TASK_M3U8;
            } else {
                // Not a known playlist type: look for the M3U8 signature in the body
                String strData = "#EXTM3U\n";
                // Passes 1024 as the read limit and needs '#EXTM3U' followed directly by '\n', so
                // a body starting '#EXTM3U\r\n' gives mode 0.
                index = HttpConnectionUtil.readHttpResponseContent(strUrl, "GET", 1024, extHeaders).indexOf(strData);

                if (index < 0) {
                    streamType = TASK_MEDIA;
                } else {
                    streamType = TASK_M3U8;
                }
            }
        } while (false);

        return streamType;
    }


    /**
     * Any resolved URL with a zero code is taken as mode 2 without an HTTP probe; otherwise the
     * result is 9.
     */
    protected int parseMode(DownloadDatasBase.TaskShowUIInfo base, ParseWebResult ret) {
        int taskMode = 9;
        if (ret == null) {
            return taskMode;
        }
        String strUrl = "";
        strUrl = parseMode(base.mInitUrl, base.mSource, ret);
        if (!strUrl.isEmpty() && ret.mRetCode == 0) {
            taskMode = 2;
            base.mDownloadUrl = strUrl;
        }
        ret.mTaskMode = taskMode;
        return taskMode;
    }

    /**
     * Returns the chosen stream URL or an empty string. mRetCode starts as E_CODE_NO_RESULT, so a
     * null parse result still reads as failure. A URL can come back alongside a nonzero code,
     * which is why callers check both.
     */
    protected String parseMode(String strUrl, String source, ParseWebResult ret) {
        String strRet = "";

        if (ret != null) {

            ret.mRetCode = VideoUtil.E_CODE_NO_RESULT;
            NewVideoInfo videoInfo = VideoUtil.parserWebPageEx(strUrl, source);
            if (videoInfo != null) {
                ret.mRetCode = videoInfo.getCode();
                // The pair's second element is the URL, and its first is the key into the
                // 'headers' entry of extra; headers are set only when that key is present.
                Pair<String, String> foundStream = PluginMidWareManager.Companion.filterQuality(videoInfo);
                if (foundStream != null) {
                    strRet = foundStream.getSecond();
                    ret.mRealUrl = strRet;

                    // get headers
                    HashMap<?, ?> extraMap = (HashMap<?, ?>) videoInfo.getExtra();
                    if (extraMap != null) {
                        if (extraMap.containsKey("headers")) {
                            LinkedHashMap<?, ?> tempMap = (LinkedHashMap<?, ?>) extraMap.get("headers");

                            String headKey = foundStream.getFirst();
                            if (tempMap != null && tempMap.containsKey(headKey)) {
                                HashMap headMap = (HashMap) tempMap.get(headKey);
                                ret.mHttpHeaders = headMap;
                            }
                        }
                    }
                }
            }
        }
        return strRet;
    }


    /**
     * Does nothing if either argument is null. Otherwise it copies the group's current URL, local
     * name, path, mSubGroupId and headers, and sets mCreateMode to 1.
     */
    public void updateGroupRawTask(DownloadManagerXL.DownloadRawTask rawTask, DownloadGroupTask task) {
        if (rawTask != null && task != null) {
            rawTask.mStrUrl = task.curUrl();
            rawTask.mFileName = task.curLocalName();
            rawTask.mSavePath = task.LocalPath();
            rawTask.mSubGroupID = task.mSubGroupId;
            rawTask.mCreateMode = 1;
            rawTask.mHttpHeaders = task.mHttpHeaders;
            if (UtilBase.isDebug()) {
                if (rawTask.mStrUrl.isEmpty()) {
                    LogUtil.d("updateGroupRawTask->URL is emprty");
                }
            }
        }
    }

    public int getTaskMode(long dwAutoId) {
        return mRunningMgr.getTaskMode(dwAutoId);
    }

    /**
     * Clears only the waiting queue; running tasks and the play slot are left as they are.
     */
    public void removeAllRawTask() {
        mLockRawTask.lock();
        try {
            mRawDBTaskList.clear();
        } finally {
            mLockRawTask.unlock();
        }
    }

    public void removeDBTaskById(long dwAutoId) {
        mLockRawTask.lock();
        try {
            int index = findDBTask(dwAutoId);
            if (index >= 0) {
                mRawDBTaskList.remove(index);
            }
        } finally {
            mLockRawTask.unlock();
        }
    }


    /**
     * Drops the task from the running manager and from the waiting queue, whichever holds it.
     */
    public void remove(long dwAutoId) {
        mRunningMgr.removeTask(dwAutoId);
        removeDBTaskById(dwAutoId);
    }

    public void removeAllRunning() {
        mRunningMgr.clear();
    }

    /**
     * Ignores an index outside the queue.
     */
    public void removeDBTask(int dwIndex) {
        mLockRawTask.lock();
        try {
            if (dwIndex >= 0 && dwIndex < mRawDBTaskList.size()) {
                mRawDBTaskList.remove(dwIndex);
            }
        } catch (Throwable throwable) {
        }

        mLockRawTask.unlock();
    }

    /**
     * Posts event 1055 with the autoIds of all queued tasks in queue order. The list is built
     * under the lock, so it reflects one moment of the queue; null entries are skipped.
     */
    public void postWaittingTaskList() {
        mLockRawTask.lock();
        try {
            ArrayList<Long> waittingList = new ArrayList<>();
            for (int ii = 0; ii < mRawDBTaskList.size(); ii++) {
                DownloadDBTask task = mRawDBTaskList.get(ii);
                if (task != null) {
                    waittingList.add(task.mAutoId);
                }
            }
            this.postEvent(1055, waittingList);
        } finally {
            mLockRawTask.unlock();
        }
    }
}

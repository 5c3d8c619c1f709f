package com.quamevan.player.download.control;

import android.content.Context;
import android.database.Cursor;

import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadGroupTask;
import com.quamevan.player.common.download.DownloadSpaceChecker;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.DownloadTaskHttp;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.download.DownloadGroupTaskManager;
import com.quamevan.player.download.MyFavoriteDBManager;
import com.quamevan.player.download.DownloadSettings;
import com.quamevan.player.download.DownloadTaskManager;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.paly.download_base.DownloadDatasBase;
import com.quamevan.player.paly.download_base.DownloadManagerBase;
import com.quamevan.player.paly.download_base.PlayHistoryBase;
import com.quamevan.player.paly.download_base.PlayHistoryDBManager;
import com.altevia.player.db.film.FilmDBUtil;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * The download service's dispatcher: each DownloadTaskEvent goes to the manager that handles it.
 * New tasks are saved (DownloadStorageManager, 1014 -> 1061), started within the network and space
 * rules (DownloadControlManager, at most 3 at once), and their transfers' statuses (1006) are kept
 * in the user DB; a group (m3u8) task moves to its next file until its play list is written. Play
 * history (11xx) and favourites (15xx) go to their DB managers.
 */
public class DownloadMainManagerEx {
    private Context mContext;
    private DownloadTaskManager mTaskMgr;
    private DownloadDBManager mDBMgr;
    private DownloadGroupTaskManager mGroupTaskMgr = new DownloadGroupTaskManager();
    private DownloadControlManager mCtrlMgr;
    private DownloadStorageManager mStorageMgr;
    private DownloadRestartManager mRestartMgr;
    private int mHotWordsOffset = 0;

    public DownloadMainManagerEx(Context context, String rootPath, String clientVersion) {
        mContext = context;
        DownloadManagerBase.setSavePath(rootPath);
        mTaskMgr = new DownloadTaskManager(context, rootPath, clientVersion);
        mTaskMgr.Init();
        mDBMgr = new DownloadDBManager(context);
        mCtrlMgr = new DownloadControlManager(context, mTaskMgr, mDBMgr, mGroupTaskMgr, rootPath);
        mStorageMgr = new DownloadStorageManager(context, mDBMgr, mTaskMgr, rootPath);
        mRestartMgr = new DownloadRestartManager(context, mDBMgr);
        mCtrlMgr.StartRunningThread();
        mStorageMgr.StartRunningThread();
        mRestartMgr.StartRunningThread();
    }

    public void destory() {
        mCtrlMgr.StopRunningThread();
        mStorageMgr.StopRunningThread();
        mRestartMgr.StopRunningThread();
    }

    public void onEvent(DownloadTaskEvent event) {
        Object data = event.mMsgData;
        switch (event.mMsgType) {
            case 1001: // the download lists ask for their rows: 1032 done, 1005 not done, 1007 counts
                mDBMgr.loadTaskFromDBInThread();
                break;
            case 1003: // pause a row
                pause((DownloadDatasBase.TaskShowUIInfo) data);
                break;
            case 1004: // restart a row
                mRestartMgr.addRestartInfo((DownloadDatasBase.TaskShowUIInfo) data);
                break;
            case 1009: // delete rows of the downloading list (answer 1010)
            case 1012: // delete rows of the downloaded list (answer 1008)
                delete((ArrayList<DownloadDatasBase.TaskRequestDelete>) data, event.mMsgType == 1012);
                break;
            case 1006:
                onTaskStatus((TaskStatus) data);
                break;
            case 1014: // a new task (mode 0 file, 2 m3u8, 9 to parse, 1 play)
                mStorageMgr.addDownload((DownloadTaskBase) data);
                break;
            case 1015: // the cache folder changed
                DownloadManagerBase.setSavePath((String) data);
                break;
            case 1034: // a transfer started: its file is the task's local path
                TaskCookFeedback feedback = (TaskCookFeedback) data;
                if (feedback.mTaskMode != 1) {
                    mDBMgr.UpdateTaskFeedback(feedback);
                }
                break;
            case 1036: // the count of downloads not done (answer 1035)
                mDBMgr.postDownloadCountInThread();
                break;
            case 1041: // the player stops its task
                mTaskMgr.addTaskRawControl((Long) data, DownloadTaskHttp.STATE_STOP);
                break;
            case 1045: // a task not done, restored at start or when the network allows it
            case 1061: // a task saved or restarted
                start((DownloadDBTask) data);
                break;
            case 1101: // the play history list asks for its rows (answers 1102 each, 1103 end)
                new PlayHistoryDBManager(mContext).restoreInThread();
                break;
            case 1104: // a film played: keep it in the play history
                new PlayHistoryDBManager(mContext).saveNewHistory((PlayHistoryBase) data);
                break;
            case 1108: // delete play history rows (answer 1109)
                new PlayHistoryDBManager(mContext).deleteHistoryInThread((ArrayList<DownloadDatasBase.TaskRequestDelete>) data);
                break;
            case 1501: // the favourites list asks for its rows (answers 1502 each, 1503 end)
                new MyFavoriteDBManager(mContext).restoreInThread();
                break;
            case 1508: // delete favourites (answer 1509)
                new MyFavoriteDBManager(mContext).deleteFavoriteInThread((ArrayList<DownloadDatasBase.TaskRequestDelete>) data);
                break;
            case 1301: // the "me" page asks for the cache files (answer 1302)
                mDBMgr.loadPlayFromDBInThread();
                break;
            case 1401: // the app started
            case 1402: // the network changed (NetworkChangedReceiver)
                mDBMgr.loadNotCompletedTaskFromDBInThread();
                break;
            case 1404: // hot words for the search page (answer 1405)
                postHotWords((Integer) data);
                break;
        }
    }

    /**
     * A task starts only where the network rule allows it and the save folder has the free space;
     * otherwise it waits in the DB for the next 1401/1402, and a short space posts 1060 (the no-space
     * dialog) unless the user turned that prompt off.
     */
    private void start(DownloadDBTask task) {
        if (mCtrlMgr.getTaskMode(task.mAutoId) != 9) {
            return; // already running
        }
        if (task.mTaskBase.mTaskMode != 1 && !DownloadSettings.isAllowStartTask(mContext)) {
            return;
        }
        DownloadSpaceChecker checker = new DownloadSpaceChecker(mContext);
        long freeSize = checker.getFreeSpaceSize();
        if (freeSize < checker.getMinSpaceSize()) {
            if (!CacheSettingUtil.getIsNotPromptAnymore(mContext)) {
                DownloadDBManager.CacheFileSize size = new DownloadDBManager.CacheFileSize();
                size.mFreeSize = freeSize;
                EventBus.getDefault().post(new DownloadTaskEvent(1060, size));
            }
            return;
        }
        mCtrlMgr.addDBTask(task);
    }

    private void pause(DownloadDatasBase.TaskShowUIInfo info) {
        mCtrlMgr.remove(info.mAutoId);
        com.quamevan.player.common.download.DownloadManagerBase.TaskCook cook = mTaskMgr.findTaskCook(info.mInitUrl);
        if (cook != null) {
            mTaskMgr.addTaskRawControl(cook.feedback.nTaskId, DownloadTaskHttp.STATE_STOP);
        }
    }

    private void delete(ArrayList<DownloadDatasBase.TaskRequestDelete> list, boolean isDownloaded) {
        for (DownloadDatasBase.TaskRequestDelete request : list) {
            mCtrlMgr.remove(request.mAutoId);
            DownloadDBTask task = mDBMgr.findTask(request.mAutoId);
            if (task != null) {
                com.quamevan.player.common.download.DownloadManagerBase.TaskCook cook = mTaskMgr.findTaskCook(task.mTaskBase.mInitUrl);
                if (cook != null) {
                    mTaskMgr.addTaskRawControl(cook.feedback.nTaskId, DownloadTaskHttp.STATE_STOP);
                    mTaskMgr.removeTask(cook.feedback.nTaskId);
                }
                request.mLocalUrl = task.mTaskBase.mTaskMode == 2 || task.mTaskBase.mSubfilecount > 0 ? DownloadManagerBase.getSaveFolder(task.mTaskBase) : task.mTaskBase.mLocalUrl;
            }
            mGroupTaskMgr.removeTask(request.mAutoId);
        }
        mGroupTaskMgr.delFileInThread(list);
        mDBMgr.deleteTaskFromDBInThread(list, isDownloaded);
    }

    /**
     * Keeps a transfer's status in the DB. A group's file status is turned into the group's: still
     * running (1) until its last file is done, with the downloaded size of all its files.
     */
    private void onTaskStatus(TaskStatus status) {
        if (status.mTaskMode == 1) {
            return;
        }
        boolean ended = status.mTaskStatus != 1;
        if (ended) {
            mTaskMgr.removeTask(status.mTaskId);
        }
        if (status.mTaskMode == 2) {
            DownloadGroupTask group = mGroupTaskMgr.getTask(mGroupTaskMgr.findTaskByAutoId(status.mAutoId));
            if (group == null) {
                return;
            }
            int count = group.mAllFiles.size();
            if (status.mTaskStatus == 2) {
                group.mDownloadFiles.add(new File(group.LocalPath(), group.curLocalName()).getAbsolutePath());
                group.mDownloadSize += status.mDownloadSize;
                group.nextDownload();
                mDBMgr.saveGroupDownloadIndex(status.mAutoId, group.getDownloadIndex(), count);
            }
            status.mDownloadSize = group.mDownloadSize + (status.mTaskStatus == 2 ? 0 : status.mDownloadSize);
            status.mFileSize = group.mFileTotalSize;
            status.mPercent = group.getDownloadIndex() * 100 / Math.max(count, 1);
            if (status.mTaskStatus == 2 && group.isDone()) {
                status.mFileSize = status.mDownloadSize;
                mDBMgr.UpdateGroupDone(status.mAutoId, group.generatePlay(), status);
            } else if (status.mTaskStatus == 2) {
                status.mTaskStatus = 1;
                mDBMgr.UpdateStatus(status.mAutoId, status);
            } else {
                mDBMgr.UpdateStatus(status.mAutoId, status);
            }
            if (ended && status.mTaskStatus != 2 && status.mTaskStatus != 1) {
                mCtrlMgr.remove(status.mAutoId);
                return;
            }
        } else {
            status.mPercent = status.mFileSize > 0 ? (int) (status.mDownloadSize * 100 / status.mFileSize) : 0;
            mDBMgr.UpdateStatus(status.mAutoId, status);
        }
        if (ended) {
            mCtrlMgr.addTaskFinished(status);
        }
    }

    /**
     * The film names most played in the film DB, limit a batch; each request gives the next batch.
     */
    private void postHotWords(int limit) {
        ArrayList<String> words = new ArrayList<>();
        String sql = "SELECT NAME FROM FILM_MAIN GROUP BY NAME ORDER BY MAX(PLAYCOUNT) DESC, MIN(ID) LIMIT ? OFFSET ?";
        for (int pass = 0; pass < 2 && words.isEmpty(); pass++) {
            Cursor cursor = FilmDBUtil.getSession(mContext).getDatabase().rawQuery(sql,
                    new String[]{String.valueOf(limit), String.valueOf(mHotWordsOffset)});
            while (cursor.moveToNext()) {
                words.add(cursor.getString(0));
            }
            cursor.close();
            mHotWordsOffset = words.isEmpty() ? 0 : mHotWordsOffset + words.size();
        }
        EventBus.getDefault().post(new DownloadTaskEvent(1405, words));
    }
}

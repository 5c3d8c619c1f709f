/*
 * Converts stored download tasks into list-display objects and into the raw task objects handed to
 * DownloadManagerXL. getDownloadPercent supplies the progress value for both display converters.
 * Both raw-task converters reuse an existing local file when its recorded path still exists, and
 * otherwise point at a save directory. PlayHistoryEvent looks up a film or one of its stages in
 * the film database, posts it as a sticky PlayVideoEvent on EventBus and only then opens the play
 * activity. The remaining helpers cover sleeping and whole-day time windows.
 */
package com.quamevan.player.paly.download_base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadManagerXL;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.paly.download_base.DownloadDatasBase.TaskShowUIGroupItem;
import com.quamevan.player.paly.download_base.DownloadDatasBase.TaskShowUIInfo;
import com.quamevan.player.paly.download_base.DownloadDatasBase.TaskShowUIInfoBase;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownloadUtils {
    /**
     * Copies a stored task into a new display object. The status is copied into a fresh
     * TaskStatus, so overwriting its percent below leaves the stored task's status unchanged. The
     * percent is then recomputed from the stored sizes rather than taken from the copied status.
     */
    public static TaskShowUIInfo DBTask2ShowInfo(DownloadDBTask dbTask) {
        TaskShowUIInfo info = new TaskShowUIInfo();
        info.mStatus = new TaskStatus();
        info.mStatus.copyValues(dbTask.mTaskBase.mStatus);
        info.mInitUrl = dbTask.mTaskBase.mInitUrl;
        info.mDownloadUrl = dbTask.mTaskBase.mDownloadUrl;
        info.mFilm_stage_name = dbTask.mTaskBase.mFilm_stage_name;
        info.mImgPath = dbTask.mTaskBase.mImgPath;
        info.mName = dbTask.mTaskBase.mName;
        info.mSource = dbTask.mTaskBase.mSource;
        info.mAutoId = dbTask.mAutoId;
        info.mLocalUrl = dbTask.mTaskBase.mLocalUrl;
        info.mTaskMode = dbTask.mTaskBase.mTaskMode;
        info.mFilmAutoId = dbTask.mTaskBase.mFilm_auto_id;
        info.mFilmId =  dbTask.mTaskBase.mFilm_id;
        info.mStageId = dbTask.mTaskBase.mFilm_stage_auto_id;
        info.mIsPlayed = dbTask.mIsPlayed;
        info.mStatus.mPercent = getDownloadPercent(dbTask);
        info.mFilm_stage_index = dbTask.mTaskBase.mFilm_stage_index;
        info.mCreatedTime = dbTask.mCreateTime;
        info.mIsOnline = dbTask.mIsOnline;
        return info;
    }

    /**
     * Does the same copy as DBTask2ShowInfo, except that a TaskShowUIGroupItem is built when
     * isGroup is set and the stage id is 0 or more. A stage id of -1 or below always gets a plain
     * TaskShowUIInfo. The object is filled through a TaskShowUIInfo reference and returned as the
     * base type.
     */
    public static TaskShowUIInfoBase DBTask2ShowInfoBase(DownloadDBTask task, boolean isGroup) {
        TaskShowUIInfoBase item = null;
        TaskShowUIInfo info = null;
        if (isGroup && task.mTaskBase.mFilm_stage_auto_id > -1) {
            item = new TaskShowUIGroupItem();
            info = (TaskShowUIInfo) item;
        } else {
            item = new TaskShowUIInfo();
            info = (TaskShowUIInfo) item;
        }
        info.mStatus = new TaskStatus();
        info.mStatus.copyValues(task.mTaskBase.mStatus);
        info.mInitUrl = task.mTaskBase.mInitUrl;
        info.mDownloadUrl = task.mTaskBase.mDownloadUrl;
        info.mFilm_stage_name = task.mTaskBase.mFilm_stage_name;
        info.mImgPath = task.mTaskBase.mImgPath;
        info.mName = task.mTaskBase.mName;
        info.mSource = task.mTaskBase.mSource;
        info.mAutoId = task.mAutoId;
        info.mLocalUrl = task.mTaskBase.mLocalUrl;
        info.mTaskMode = task.mTaskBase.mTaskMode;
        info.mFilmAutoId = task.mTaskBase.mFilm_auto_id;
        info.mFilmId =  task.mTaskBase.mFilm_id;
        info.mStageId = task.mTaskBase.mFilm_stage_auto_id;
        info.mFilm_stage_index = task.mTaskBase.mFilm_stage_index;
        info.mIsPlayed = task.mIsPlayed;
        info.mStatus.mPercent = getDownloadPercent(task);
        info.mCreatedTime = task.mCreateTime;
        info.mIsOnline = task.mIsOnline;
        return item;
    }

    /**
     * Computes a whole-number percentage by integer division, which truncates. In download mode it
     * divides downloaded bytes by file size. In any other mode it divides the sub-file index by
     * the sub-file count, for example 3 of 12 gives 25, and falls back to bytes when the count is
     * 0.
     */
    public static int getDownloadPercent(DownloadDBTask task) {
        int percent = 0;
        try {
            if (task.mTaskBase.mTaskMode == DownloadTaskBase.TASK_MODE_DOWNLOAD) {
                // A file size of 0 or less leaves the result at 0 and avoids dividing by zero.
                if (task.mTaskBase.mStatus.mFileSize > 0) {
                    // Multiplying before dividing keeps precision: 250 * 100 / 1000 gives 25,
                    // whereas 250 / 1000 * 100 would give 0.
                    percent = (int) (task.mTaskBase.mStatus.mDownloadSize * 100 / task.mTaskBase.mStatus.mFileSize);
                }
            } else {
                if (task.mTaskBase.mSubfilecount > 0) {
                    percent = task.mTaskBase.mDownloadFileIndex * 100 / task.mTaskBase.mSubfilecount;
                } else {
                    if (task.mTaskBase.mStatus.mFileSize > 0) {
                        percent = (int) (task.mTaskBase.mStatus.mDownloadSize * 100 / task.mTaskBase.mStatus.mFileSize);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception is logged rather than thrown, and the percent set so far is returned,
            // normally 0.
            e.printStackTrace();
            LogUtil.e(e,e.getMessage());
        }
        return percent;
    }

    /**
     * Builds a raw task from a display item, including its sub-group id, the request headers
     * looked up for its source and the P2P flag.
     */
    public static DownloadManagerXL.DownloadRawTask TaskShow2RawTask(TaskShowUIInfo item) {
        DownloadManagerXL.DownloadRawTask task = new DownloadManagerXL.DownloadRawTask();
        task.mStrUrl = item.mDownloadUrl;
        task.mAutoID = item.mAutoId;
        task.mInitUrl = item.mInitUrl;
        String path = item.mLocalUrl;
        // If the recorded local file still exists, mode 1 reuses that file's directory and name.
        // Otherwise mode 0 uses DownloadManagerBase's save directory and leaves the file name
        // unset.
        if (path != null && FileUtils.fileIsExists(path)) {
            task.mCreateMode = 1;// 表示使用指定文件名
            task.mSavePath = FileUtils.getParentPath(path);
            task.mFileName = FileUtils.getFileName(path);
        } else {
            task.mCreateMode = 0;
            task.mSavePath = DownloadManagerBase.getSavePath();
        }
        task.mTaskMode = item.mTaskMode;

        task.mSubGroupID = item.mSubGroupId;
        task.mHttpHeaders = PluginMidWareManager.Companion.getPlayHeaderMap("headers", item.mSource);
        task.mUsedP2P = isUsedP2P(item.mSource);
        return task;
    }

    /**
     * Returns true only for the single VideoUtil source constant checked here. source must not be
     * null, because equals is called on it.
     */
    public static boolean isUsedP2P(String source){
        if(source.equals(VideoUtil.SOURCE_BILIBILI)){
         return true;
        }
        return false;
    }

    /**
     * Works like TaskShow2RawTask but reads a stored task. It falls back to the caller's localPath
     * instead of the default save directory and does not set a sub-group id.
     */
    public static DownloadManagerXL.DownloadRawTask DBTask2DownloadTask(DownloadDBTask task, String localPath) {
        DownloadManagerXL.DownloadRawTask downloadTask = new DownloadManagerXL.DownloadRawTask();
        downloadTask.mStrUrl = task.mTaskBase.mDownloadUrl;
        downloadTask.mInitUrl = task.mTaskBase.mInitUrl;
        downloadTask.mAutoID = task.mAutoId;
        String path = task.mTaskBase.mLocalUrl;
        if (path != null && FileUtils.fileIsExists(path)) {
            downloadTask.mCreateMode = 1;// 表示使用指定文件名
            downloadTask.mSavePath = FileUtils.getParentPath(path);
            downloadTask.mFileName = FileUtils.getFileName(path);
            LogUtil.d("DownloadUtils->DBTask2DownloadTask: path  =",path,"mCreateMode == 1 ");
        } else {
            downloadTask.mCreateMode = 0;
            downloadTask.mSavePath = localPath;
            LogUtil.d("DownloadUtils->DBTask2DownloadTask: path  =",path,"mCreateMode == 0");
        }
        downloadTask.mTaskMode =  task.mTaskBase.mTaskMode;
        downloadTask.mHttpHeaders = PluginMidWareManager.Companion.getPlayHeaderMap("headers", task.mTaskBase.mSource);
        downloadTask.mUsedP2P = isUsedP2P(task.mTaskBase.mSource);
        return downloadTask;
    }

    /**
     * An interruption is logged and ends the sleep early instead of being propagated.
     */
    public static void mySleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
            LogUtil.e(e,e.getMessage());
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone to epoch milliseconds, and returns 0
     * for text that cannot be parsed. A new formatter is made per call, so no formatter state is
     * shared between callers.
     */
    public static long StrToTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long t = 0;
        try {
            Date d = sdf.parse(time);
            t = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            LogUtil.e(e,e.getMessage());
        }
        return t;
    }

    /**
     * Both bounds are inclusive. A bound that fails to parse becomes 0, so an unparsable end
     * places every positive time outside the window.
     */
    public static boolean isTimeIn(long time, String timeStart, String timeEnd) {
        long startTime = StrToTime(timeStart);
        long endTime = StrToTime(timeEnd);
        if (time >= startTime && time <= endTime) {
            return true;
        }
        return false;
    }

    /**
     * The bounds come from the current local date. The end is 23:59:59.000, so a time of
     * 23:59:59.500 falls outside.
     */
    public static boolean isInToday(long time) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String timeNow = sdf.format(date);

        String timeS = timeNow + " 00:00:00";
        String timeE = timeNow + " 23:59:59";
        return isTimeIn(time, timeS, timeE);
    }

    /**
     * Steps back exactly 24 hours from now, takes that instant's calendar date and checks the same
     * whole-day window as isInToday.
     */
    public static boolean isInYesday(long time) {
        Date now = new Date();
        // one day in milliseconds
        now = new Date(now.getTime() - 86400000L);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String timeNow = sdf.format(now);

        String timeS = timeNow + " 00:00:00";
        String timeE = timeNow + " 23:59:59";
        return isTimeIn(time, timeS, timeE);
    }

    /**
     * Asks for an activity that views the file as video/mp4. Returns false if startActivity
     * throws, for example when no activity handles the intent.
     */
    public static boolean startLocalPlayer(Context c, String path) {
        boolean ret = true;

        Uri uri = Uri.parse("file://" + path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/mp4");
        try {
            c.startActivity(intent);
        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    /**
     * A negative film_stage_id selects the whole film; otherwise one stage is looked up. Returns
     * false and starts nothing when no record is found.
     */
    public static boolean PlayHistoryEvent(Context c, long film_auto_id, String film_id, long film_stage_id, long film_stage_index, String play_url,
                                           boolean is_local,
                                           boolean isPlayHis,
                                           int groupFlag) {
        boolean ret = true;

        PlayVideoEvent event = null;
        if (film_stage_id < 0) {
            // film
            FilmMain film = FilmDBUtil.getFilmMain(c, film_auto_id);

            // If the auto id finds nothing, the first film stored under film_id is used instead.
            if(film == null) {

                List<FilmMain> filmMainList = FilmDBUtil.getFilm(c, film_id);
                if(filmMainList != null) {
                    if (filmMainList.size() > 0 ) {
                        film = filmMainList.get(0);
                    }
                }
            }

            if (film == null) {
                ret = false;
            } else {
                event = new PlayVideoEvent(isPlayHis, film_auto_id, film);
                event.setUrl(play_url);
                event.setLocalPath(is_local);
            }

        } else {
            //film_stage
            List<FilmStage> stages = FilmDBUtil.getFilmStage(c,film_stage_id, null,null);

            // If the stage id finds nothing, stages are searched by film_id and stage index, and
            // the first match is played.
            if(stages == null || stages.size() <= 0) {

                List<FilmStage> filmStageList = FilmDBUtil.getFilmStage(c, null, film_id, film_stage_index);
                if(filmStageList != null) {
                    if (filmStageList.size() > 0) {
                        stages = filmStageList;
                    }
                }
            }

            if (stages == null || stages.size() <= 0) {
                ret = false;
            } else {
                event = new PlayVideoEvent(isPlayHis, film_auto_id, stages.get(0));
                event.setUrl(play_url);
                event.setLocalPath(is_local);
            }
        }
        // ret stays true only when an event was built, so event is non-null here. Posting it
        // sticky before starting the activity lets a subscriber that registers later still receive
        // it.
        if (ret) {
            event.setGroupFlag(groupFlag);
            // play
            EventBus.getDefault().postSticky(event);
            Intent intent = new Intent(c, UtilBase.getPlayActivityClass());
            c.startActivity(intent);
        }


        return ret;
    }
}

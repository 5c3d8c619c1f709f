/*
 * Turns film data into DownloadTaskEvent messages posted on the default EventBus: download
 * requests (1014), play-state notices (1059 or 1058) and stop requests (1041). Incoming download
 * events pass through handleBtDownloadEvent to an OnBtTaskHandler subclass. The subclass keeps the
 * state through abstract accessors: an initialized flag, the play task id and the download task
 * id. The base filters events by these ids and by the playing URL, then calls the subclass
 * callbacks. A 1011 or 1034 feedback for mode 1 must set the play task id before any 1006 status
 * can pass the id check.
 */
package com.quamevan.player.utils;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.PlayingFilmInfo;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.download.DownloadMainManager;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;

import org.greenrobot.eventbus.EventBus;

public class VideoPlayController {
    /**
     * for bt, cache size=fileSize * btCachePercentage
     */
    private final static double btCachePercentage = 0.002;
    /**
     * for bt, before max percent reaches initCachePercentage, don't use percent as progress
     */
    private final static double initCachePercentage = 0.0001;

    /**
     * mFilmMain is dereferenced, so it must be non-null; a null stage sends null stage id and
     * name.
     */
    public static void download(int taskMode, String strDownloadUrl, String strInitUrl,
                                FilmStage mFilmStage, FilmMain mFilmMain) {
        download(taskMode, strDownloadUrl, strInitUrl, mFilmMain.getSource(), mFilmMain.getFilm_id(),
                (mFilmStage == null) ? null : mFilmStage.getId(),
                (mFilmStage == null) ? null : mFilmStage.getName(),
                mFilmMain.getId(), mFilmMain.getImageurl(), mFilmMain.getName());
    }

    @SuppressWarnings("all")
    public static void download(int taskMode, String strDownloadUrl, String strInitUrl,
                                String mSource, String mFilm_id,
                                Long mFilm_stage_auto_id, String mFilm_stage_name,
                                Long mFilm_auto_id, String mImgPath, String mName) {
        DownloadTaskBase task = new DownloadTaskBase();
        task.mSource = mSource;
        task.mDownloadUrl = strDownloadUrl;
        task.mInitUrl = strInitUrl;
        task.mFilm_id = mFilm_id;
        // The stage name is copied only together with a non-null stage id, so a name without an id
        // is dropped and both keep their DownloadTaskBase defaults.
        if (mFilm_stage_auto_id != null) {
            task.mFilm_stage_auto_id = mFilm_stage_auto_id;
            task.mFilm_stage_name = mFilm_stage_name;
        }
        task.mFilm_auto_id = mFilm_auto_id;
        task.mStatus = new TaskStatus();
        task.mStatus.mTaskStatus = 1;
        task.mImgPath = mImgPath;
        task.mName = mName;
        task.mTaskMode = taskMode;

        // Nothing is returned to the caller; any outcome has to come back as a separate event.
        DownloadTaskEvent event = new DownloadTaskEvent(1014, task);
        EventBus.getDefault().post(event);
    }

    /**
     * The film id comes from mFilmMain when given, otherwise from the stage's parent film; with
     * both null, nothing is posted. Without a stage, only the film id is set.
     */
    public static void sendPlayStateEvent(FilmMain mFilmMain, FilmStage filmStage, boolean flag) {
        PlayingFilmInfo info = new PlayingFilmInfo();
        if (filmStage != null) {
            info.mFilmStageAutoId = filmStage.getId();
            if (mFilmMain != null) {
                info.mFilmAutoId = mFilmMain.getId();
            } else {
                // Here mFilmMain is null, so the stage's getFilmMain() must return a non-null
                // film.
                info.mFilmAutoId = filmStage.getFilmMain().getId();
            }
        } else {
            if (mFilmMain == null) {
                return;
            }
            info.mFilmAutoId = mFilmMain.getId();
        }
        int msgType = flag ? 1059 : 1058;
        DownloadTaskEvent event = new DownloadTaskEvent(msgType, info);
        EventBus.getDefault().post(event);
    }

    /**
     * The id is sent as the boxed payload as given, including null.
     */
    public static void sendStopBtDownloadEvent(Long mDownloadTaskId) {
        DownloadTaskEvent event = new DownloadTaskEvent(1041,
                mDownloadTaskId);
        EventBus.getDefault().post(event);
    }

    @SuppressWarnings("all")
    public static void handleBtDownloadEvent(DownloadTaskEvent event, OnBtTaskHandler handler,
                                             Long mCurrPlayFilmId, String mPlayUrl) {
        // handler must be non-null; the wrapper adds nothing beyond delegation.
        handler.handleBtDownloadEvent(event, mCurrPlayFilmId, mPlayUrl);
    }

    @SuppressWarnings("all")
    public abstract static class OnBtTaskHandler {

        public void handleBtDownloadEvent(DownloadTaskEvent event, Long mCurrPlayFilmId, String btUrl) {
            switch (event.mMsgType) {
                // Statuses for the playing task decide between error, preparation progress and the
                // one-time onPrepared call.
                case 1006:
                    // play when has downloaded 0.01%
                    if (event.mMsgData instanceof TaskStatus) {
                        TaskStatus status = (TaskStatus) event.mMsgData;
                        // Statuses for other tasks are ignored, so these events do nothing until
                        // the play task id is stored at the mode 1 feedback branch below.
                        if (getPlayTaskId() != status.mTaskId) {
                            return;
                        }
                        // Statuses 3 and 4 are reported as errors. The text falls back to the bare
                        // code, so code 12 becomes "12", and initUrl is passed as null.
                        if (status.mTaskStatus == 4
                                || status.mTaskStatus == 3) {
                            String strErr = DownloadMainManager.getTaskError(UtilBase.getAppContext(), status.mErrorCode);
                            if (strErr == null) {
                                strErr = "" + status.mErrorCode;
                            }
                            onInitializedError(status.mErrorCode, strErr, null, status.mTaskId);
                            return;
                        }
                        long nFileSize = status.mFileSize;
                        long nDownloadSize = status.mDownloadSize;
                        // Doubles never throw here: a zero file size gives NaN when nothing is
                        // downloaded, which fails the threshold, and Infinity otherwise, which
                        // passes it with cache size 0. Example: 1,000,000 of 1,000,000,000 bytes
                        // gives 0.001, which is above 0.0001, so onPrepared(2,000,000) runs once.
                        double maxPercent = nDownloadSize * 1.0 / nFileSize * 1.0;

                        if (!isHasInitialized() && maxPercent > initCachePercentage) {
                            setHasInitialized(true);
                            onPrepared((int) (nFileSize * btCachePercentage));
                        } else {
                            if (!isHasInitialized()) {
                                StringBuilder prefix = new StringBuilder();
                                // Scales progress toward the threshold to 0–100: a ratio of
                                // 0.00005 gives 50. Out-of-range values are clamped to 100, and
                                // NaN casts to 0.
                                int percent = (int) (maxPercent * 100 / initCachePercentage);
                                if (percent < 0 || percent > 100) {
                                    percent = 100;
                                }

                                prefix.append(TextUtil.formatSize(status.mDownloadSpeed));
                                prefix.append("/s  ");
                                onPrepareProgress(status.mDownloadSpeed, percent, prefix.toString(), percent + "%");
                                return;
                            }

                            // After preparation, onInitPlayPosProgress runs on each status unless
                            // the subclass overrides ifShowProgressAfterBtPrepared to return true.
                            // The percent is always 0 and the percent text is empty.
                            if (!ifShowProgressAfterBtPrepared()) {
                                StringBuilder prefix = new StringBuilder();
                                int percent = 0;

                                prefix.append(TextUtil.formatSize(status.mDownloadSpeed));
                                prefix.append("/s  ");
                                onInitPlayPosProgress(status.mDownloadSpeed, percent, prefix.toString(), "");
                            }
                        }
                    }
                    break;
                // Both types carry task-creation feedback and share one path.
                case 1011:
                case 1034:
                    if (event.mMsgData instanceof TaskCookFeedback) {
                        TaskCookFeedback feedback = (TaskCookFeedback) event.mMsgData;
                        if (feedback.mTaskMode == 1 && !TextUtil.isEmpty(feedback.mInitUrl)
                                && feedback.mInitUrl.equals(btUrl)) {

                            // The id is stored before either callback, so later 1006 statuses for
                            // this task pass the id check even if creation failed.
                            setPlayTaskId(feedback.nTaskId);

                            // Code 9000 goes to onInitialized; any other code goes to
                            // onInitializedError with the init URL.
                            if (feedback.nErrorCode == 9000) {
                                onInitialized(feedback.mPlayUrl, feedback.mInitUrl);
                                LogUtil.d("Succeed add new Task:", feedback.nTaskId, feedback.mPlayUrl);
                            } else {
                                String strErr = DownloadMainManager.getTaskError(UtilBase.getAppContext(), feedback.nErrorCode);
                                if (strErr == null) {
                                    strErr = "" + feedback.nErrorCode;
                                }
                                onInitializedError(feedback.nErrorCode, strErr,
                                        feedback.mInitUrl, feedback.nTaskId);
                            }
                        } else if (getDownloadTaskId() != feedback.mAutoId
                                && (feedback.mTaskMode == 0
                                || feedback.mTaskMode == 2)
                                && !TextUtil.isEmpty(feedback.mInitUrl) && feedback.mInitUrl.equals(btUrl)) {
                            // Reached only for modes 0 or 2 with the playing URL and an id that
                            // differs from the stored one. Storing it sends a repeated feedback
                            // for the same id to the log branch.
                            setDownloadTaskId(feedback.mAutoId);

                            if (feedback.nErrorCode == 9000) {
                                onPureDownloadStarted();
                            } else {
                                onPureDownloadFailed(feedback.nErrorCode);
                            }
                        } else {
                            // Catches empty or different init URLs, other modes and repeats; these
                            // are only logged.
                            LogUtil.d("Strange feedback", feedback.mTaskMode, feedback.strUrl + "\n",
                                    btUrl);
                        }
                    }
                    break;
                case 1017:
                    if (event.mMsgData instanceof DownloadTaskBase) {
                        DownloadTaskBase task = ((DownloadTaskBase) event.mMsgData);
                        // mCurrPlayFilmId is unboxed, so it must be non-null for this event type.
                        if (mCurrPlayFilmId.longValue() == task.mFilm_auto_id) {
                            onTaskExists();
                        }
                    }
                    break;
                case 1402:
                    // Only type 1402 reaches onOtherUnhandledEvent; all other types are ignored.
                    onOtherUnhandledEvent(event);
                    break;
                default:
                    break;
            }
        }

        public abstract void onOtherUnhandledEvent(DownloadTaskEvent event);

        /**
         * The base only ever sets this to true; resetting it for a new playback is up to the
         * subclass.
         */
        public abstract boolean isHasInitialized();

        public abstract void setHasInitialized(boolean value);

        /**
         * Compared with each status task id; written only from mode 1 feedback.
         */
        public abstract long getPlayTaskId();

        public abstract void setPlayTaskId(long value);

        public abstract void onPrepareProgress(long speed, int percent, String speedText, String percentText);

        public abstract void onPrepared(int cacheSize);

        public abstract void onInitializedError(int nErrorCode, String strErr, String initUrl, Long mTaskId);

        public void onInitPlayPosProgress(long speed, int percent, String speedText, String percentText) {
        }

        /**
         * Compared with feedback auto ids to skip repeats; written only from mode 0 or 2 feedback.
         */
        public abstract long getDownloadTaskId();

        public abstract void setDownloadTaskId(long value);

        public abstract void onInitialized(String localPlayUrl, String initUrl);

        /**
         * The default false makes every status after preparation call onInitPlayPosProgress.
         */
        public boolean ifShowProgressAfterBtPrepared() {
            return false;
        }

        public abstract void onTaskExists();


        // ui for pure download
        public void onPureDownloadStarted() {
        }
        /**
         * Like onPureDownloadStarted, this is a no-op by default; it receives the non-9000 code
         * from the mode 0 or 2 branch.
         */
        public void onPureDownloadFailed(int nError) {
        }
    }
}

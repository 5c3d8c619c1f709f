/*
 * Drives the database update as a chain of background stages: local extraction on start, then
 * download, merge, unzip and incremental apply, each started by the event the previous stage
 * posts. onEvent is the hub. A success event carries the path for the next stage, which is stored
 * in a field and handed on, while a failure event records in mCurStep which stage a 1215 event
 * should rerun. mCurStep uses the in-memory RETRY_STEP values, separate from the persisted
 * UPDATE_STEP values of the base class. One instance is kept through getInstance.
 */
package com.quamevan.player.updatedb;

import android.content.Context;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.KotlinBase;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.altevia.player.db.film.FilmDBUtil;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UpdateDBManager extends UpdateDBBase {
    /**
     * The stage that a retry event 1215 reruns; the failure events in onEvent set it.
     */
    private int mCurStep;

    private HttpDownloadDB mDownloadDB;
    private MergeDB mMergeDB;
    private UnzipDB mUnzipDB;
    private IncrementDB mIncreDB;
    private ExtractLocalDB mExtractLocalDB;
    private String mSavePath = "";
    private String mDownloadUrl = "";
    private String mDownloadOSSUrl = "";
    private static final int RETRY_STEP_DOWNLOAD = 0;
    private static final int RETRY_STEP_MERGE = 1;
    private static final int RETRY_STEP_UNZIP = 2;
    private static final int RETRY_STEP_INCREMENT = 3;
    private static final int RETRY_STEP_DONE = 9;

    /**
     * Paths received from the success events, kept so retry can restart a stage with the same
     * input.
     */
    private String mDownloadZipFullPath = "";
    private String mMergedFullPath = "";
    private String mUnzipFullPath = "";

    private static UpdateDBManager mInstance = null;

    private static Lock lockInstance = new ReentrantLock();

    private String mImei = "";
    private String mImei4TV = "";
    /**
     * Counts the 1225 events this instance has handled; it starts at 0 and is only incremented, so
     * only the first 1225 triggers a fresh download.
     */
    private int mNotCompletedTimes = 0;

    public UpdateDBManager(Context context, String downloadUrl, String downloadOSSUrl, String savePath) {
        super(context);
        mDownloadUrl = downloadUrl;
        mDownloadOSSUrl = downloadOSSUrl;
        mSavePath = savePath;
        mCurStep = RETRY_STEP_DOWNLOAD;
        mDownloadDB= new HttpDownloadDB(context, mSavePath);
        mMergeDB= new MergeDB(context);
        mUnzipDB= new UnzipDB(context);
        mIncreDB = new IncrementDB(context);
        mExtractLocalDB = new ExtractLocalDB(context,getDestDBPath(context));
        mNotCompletedTimes = 0;

    }

    public static UpdateDBManager getInstance (Context context, String downloadUrl, String downloadOSSUrl, String savePath) {

        // Only the first call builds the instance, and later arguments are ignored; if the
        // constructor throws, the error is swallowed and null is returned until a later call
        // succeeds.
        lockInstance.lock();
        try {
            if (mInstance == null) {
                mInstance = new UpdateDBManager(context,downloadUrl,downloadOSSUrl,savePath);
            }

        } catch (Throwable ex) {

        }
        lockInstance.unlock();

        return mInstance;
    }

    public String getSavePath() {
        return mSavePath;
    }
    public boolean isUsedOSS() {
        boolean bResult = false;
        if (mDownloadDB != null) {
            bResult = mDownloadDB.isUsedOSS();
        }
        return bResult;
    }
    // 数据库文件是否存在
    public boolean isDBFileExist() {
        // Reads the database path from IncrementDB; an empty path counts as missing.
        String strFile = "";
        if (mUnzipDB != null) {
            strFile = mIncreDB.getDBFilePath();
        }
        boolean bExist = (strFile.length() > 0) && FileFunction.fileIsExists(strFile);
        return  bExist;
    }
    public boolean CheckUpdateDB() {
        boolean bResult = false;
        int nStep = getPrefUpdateDBStep();
        // For example, a saved step of UPDATE_STEP_UNZIP (3) returns true, while
        // UPDATE_STEP_REPLACE (4) returns false.
        if (nStep < UpdateDBBase.UPDATE_STEP_REPLACE) {
            bResult = true;
        }

        return bResult;
    }
    /**
     * Begins with local extraction only; the download is started later from onEvent, through the
     * 1230, 1231 and 1232 events or the 1225 and 1227 handling.
     */
    public void start () {
        startExtractLocalDB();
    }
    private void startExtractLocalDB() {
        mExtractLocalDB.startExtract();
    }
    private void startDownloadDB() {
        // Builds the update-check URL from the saved data version and device details, then asks
        // HttpDownloadDB to check it.
        int nDataVersion = getSavedDataVersion();
        if (TextUtil.isEmpty(mImei)) {
            mImei = UtilBase.getImei();
        }

        if (UtilBase.isTVPackage()) {
            if (TextUtil.isEmpty(mImei)) {
                mImei = KotlinBase.Companion.getUUID(getContext());
            }
            if (TextUtil.isEmpty(mImei4TV)) {
                mImei4TV = KotlinBase.Companion.getDeviceOnceUUID();
            }
        }

        // 本地没有推荐数据时，重置数据版本和更新步骤
        if (nDataVersion > 0) {
            // A saved version with no recommendation rows means the local data is unusable, so the
            // version drops to 0 and the step to START, and the server is asked as if nothing were
            // installed.
            long recommendCount = FilmDBUtil.getRecommendCount();
            if (recommendCount <= 0) {
                nDataVersion = 0;
                setSavedDataVersion(nDataVersion);
                setPrefUpdateDBStep(UPDATE_STEP_START);
            }
        }

        // The version is appended directly to the base URL: for example, version 12 gives
        // mDownloadUrl + "12", followed by the &-joined parameters below.
        String downloadUrl = mDownloadUrl + String.valueOf(nDataVersion);
        if (!TextUtil.isEmpty(mImei)) {
            downloadUrl += "&imei=" + mImei;
        }
        if (!TextUtil.isEmpty(mImei4TV)) {
            downloadUrl += "&imei2=" + mImei4TV;
        }

        Long nMemSize = UtilBase.getTotalMem();
        // Memory size is sent only when known; null and -1 skip it.
        if (nMemSize != null && nMemSize != -1) {
            downloadUrl += "&memsize=" + nMemSize;
        }
        String channel = UtilBase.getChannel(getContext());
        downloadUrl += "&channel=" + channel + "&version_code=" + UtilBase.getVersionCode() + "&pkg=" + UtilBase.getPackageName();
        mDownloadDB.CheckNewVersion(downloadUrl);
    }
    private void startMergeDB(String downloadPath) {
        MergeDB.MergeParam mParam = new MergeDB.MergeParam();
        mParam.mSrcFile = downloadPath;
        mMergeDB.MergeInThread(mParam);
    }
    private void startUnzipDB(String unzipPath) {
        UnzipDB.UnzipParam mParam = new UnzipDB.UnzipParam();
        // Reads mMergedFullPath rather than the parameter; every shown caller passes that same
        // field, so the two agree. Output goes to tmp_db under the save path.
        mParam.mZipFile = mMergedFullPath;
        mParam.mDestFolder = new File(mSavePath, "tmp_db").getAbsolutePath();
        mUnzipDB.unzipInThread(mParam);
    }

    private void startIncrementDB(String increPath) {
        mIncreDB.startUpdateDataInThread(increPath, mDownloadDB.getUpdateMode());
    }

    /**
     * Reruns the stage named by a RETRY_STEP value, using the path stored from that stage's last
     * input; RETRY_STEP_DONE and unknown values do nothing.
     */
    public void retry (int nCurStep) {
        switch (nCurStep) {
            case RETRY_STEP_DOWNLOAD:
                startDownloadDB();
                break;
            case RETRY_STEP_MERGE:
                startMergeDB(mDownloadZipFullPath);
                break;
            case RETRY_STEP_UNZIP:
                startUnzipDB(mMergedFullPath);
                break;
            case RETRY_STEP_INCREMENT:
                startIncrementDB(mUnzipFullPath);
                break;
            case RETRY_STEP_DONE:
                break;
        }

    }
    public void onEvent(DownloadTaskEvent event) {
        switch(event.mMsgType) {
            case 1203:
                mCurStep = RETRY_STEP_DOWNLOAD;
                break;
            case 1204:
            case 1214:
                // Download finished (1204 or 1214): the archive path starts the merge, and whether
                // OSS was used is saved for later runs.
                mDownloadZipFullPath = ((String)event.mMsgData);
                startMergeDB(mDownloadZipFullPath);
                setUsedP2PDownload(false);
                UsedOSSUtils.setUsedOSS(getContext(), mDownloadDB.isUsedOSS());
                break;
            case 1207:
                mCurStep = RETRY_STEP_MERGE;
                break;
            case 1208:
                mMergedFullPath = ((String)event.mMsgData);
                startUnzipDB(mMergedFullPath);
                break;
            case 1211:
                mCurStep = RETRY_STEP_UNZIP;
                break;
            case 1212:
                mUnzipFullPath = ((String)event.mMsgData);
                startIncrementDB(mUnzipFullPath);
                break;
            case 1215:
                // Retry request: reruns whichever stage the last failure event recorded.
                retry(mCurStep);
                break;
            case 1219:
                mCurStep = RETRY_STEP_INCREMENT;
                break;
            case 1221:
                // 1221 is posted on as 1298, which this method receives again to reset the
                // session, clear the journal and save the new data version.
                postEvent(1298, null);
                break;
            case 1223:
                FilmDBUtil.resetSession(getContext());
                mIncreDB.deleteDBJournal(mIncreDB.mDestDBFile);
                break;
            case 1224:
                // Unzip reported a missing or unreadable file, so the downloaded data is deleted
                // and a retry starts again from download.
                mCurStep = RETRY_STEP_DOWNLOAD;
                mDownloadDB.deleteDB();
                break;
            case 1225:
                // The first 1225 waits one second, deletes the downloaded data and requests a
                // fresh download; every later one switches to local extraction. The sleep blocks
                // whichever thread delivered this event.
                if(mNotCompletedTimes== 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        LogUtil.e(e, e.getMessage());
                    }
                    mDownloadDB.deleteDB();
                    startDownloadDB();
                    mNotCompletedTimes ++;

                } else {
                    //接收到该错误时,进行本地解压
                    mExtractLocalDB.startExtract4ServerError();
                }
                break;
            //从OSS地址重新检查数据库新版本
            case 1226:
                mDownloadDB.CheckNewVersion(mDownloadOSSUrl,true);
                break;
            case 1227:
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtil.e(e, e.getMessage());
                }
                // After a pause, resets the SQL failure count and the data version to 0, so the
                // next download asks the server for data from version 0.
                setSQLFailedCount(0);
                setSavedDataVersion(0);
                mDownloadDB.deleteDB();
                startDownloadDB();
                break;
            case 1230:
            case 1231:
            case 1232:
                startDownloadDB();
                break;
            case 1297:
                FilmDBUtil.resetSession(getContext());
                mIncreDB.deleteDBJournal(getDestDBPath(getContext()));
                break;
            case 1298:
                // Resets the database session and deletes the destination database journal, then
                // stores the data version HttpDownloadDB last reported, which startDownloadDB
                // sends next time.
                FilmDBUtil.resetSession(getContext());
                mIncreDB.deleteDBJournal(this.mIncreDB.mDestDBFile);
                setSavedDataVersion(mDownloadDB.getDataVersion());
                break;
            default:
                break;
        }
    }

    public void onDestory() {
        if (mDownloadDB != null) {
            mDownloadDB.onDestory();
        }
    }
}

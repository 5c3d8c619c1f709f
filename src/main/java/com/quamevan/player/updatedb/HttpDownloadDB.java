/*
 * Checks a remote database version and downloads the new database file with xUtils HttpUtils,
 * reporting each stage as numbered events through postEvent and, for some failures, directly on
 * the EventBus. CheckNewVersion sends a GET for the version JSON, and on success ParseJson fills
 * mUpdateInfo from either the plain server format or the OSS format. A good parse calls
 * startDownloadInThread, which runs StartDownload on a new thread. StartDownload skips the request
 * when the saved version is already current or a matching file is already present; otherwise it
 * downloads with resume and checks the MD5 on completion. onDestory sets mDestroyed and cancels
 * the handler under the object lock, so StartDownload starts nothing new until CheckNewVersion
 * clears the flag.
 */
package com.quamevan.player.updatedb;

import android.content.Context;
import android.os.Environment;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.altevia.player.db.film.FilmDBUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class HttpDownloadDB extends UpdateDBBase {

    /**
     * Folder for downloaded files; the one-argument constructor uses the external storage root.
     */
    private String mSavePath = "";
    /**
     * Filled by ParseJson or ParseOSSJson from the server reply. getDataVersion and getUpdateMode
     * dereference it, so they need a prior parse.
     */
    private UpdateDBInfo mUpdateInfo = null;
    /**
     * Full path of the downloaded file, named after the remote MD5, inside mSavePath.
     */
    private String mSaveFullPath = "";
    /**
     * ParseJson results: 0 means go on to download, 1 means a bad or unparsable reply, 2 means the
     * app is below the required minimum, and 3 means the server code was 404.
     */
    public final static int PARSE_NO_ERROR = 0;
    public final static int PARSE_CODE_ERROR = 1;
    public final static int PARSE_LOWAPP_ERROR = 2;
    public final static int PARSE_NOTEXIST_ERROR = 3;

    public String getSaveFullPath(){
        return mSaveFullPath;
    }

    private P2PDownloadFile mP2PDownload = null;

    /**
     * Chooses ParseOSSJson over ParseJson for the reply and changes which events a failed check
     * posts.
     */
    private boolean bUsedOSS = false;

    public boolean isUsedOSS() {

        return bUsedOSS;
    }

    public void setUsedOSS(boolean bUsedOSS) {

        this.bUsedOSS = bUsedOSS;
    }

    public HttpDownloadDB(Context context) {
        super(context);
        mSavePath = Environment.getExternalStorageDirectory().getPath();
    }

    public HttpDownloadDB(Context context, String savePath) {
        super(context);
        mSavePath = savePath;
    }

    public boolean CheckNewVersion(String url) {
        return CheckNewVersion(url, false);
    }

    /**
     * The return value reflects the handler state when send returns; the parsed reply is handled
     * only in the callback below.
     */
    public boolean CheckNewVersion(String url, final boolean bUsedOss) {
        setUsedOSS(bUsedOss);
        // Clearing mDestroyed lets StartDownload run again after an earlier onDestory.
        synchronized (this) {
            mDestroyed = false;
        }
        FileFunction.postLog("TV", "HttpDownloadDB:CheckNewVersion",
                "url="+url+", bUsedOSS=" + bUsedOss);
        postEvent(1201, null);

        HttpUtils http = new HttpUtils();
        // Responses are cached for 10000 ms and requests time out after 5000 ms.
        http.configCurrentHttpCacheExpiry(10000L);
        http.configTimeout(5000);
        HttpHandler.State state;

        state = http.send(HttpRequest.HttpMethod.GET,
                url,
                null,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String json = responseInfo.result;
                        // PARSE_NO_ERROR goes straight on to the download; the other results post
                        // 1203 with the raw JSON, 1217 or 1298.
                        switch (ParseJson(json, isUsedOSS())) {
                            case PARSE_NO_ERROR:
                                startDownloadInThread();
                                break;
                            case PARSE_CODE_ERROR:
                                postEvent(1203, "CheckNewVersion:" + json);
                                break;
                            case PARSE_LOWAPP_ERROR:
                                postEvent(1217, null);
                                break;
                            case PARSE_NOTEXIST_ERROR:
                                postEvent(1298, null);
                                break;
                        }
                        FileFunction.postLog("TV", "HttpDownloadDB:CheckNewVersion",
                                "bUsedOss="+bUsedOss+" , onSuccess:json=" + json);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // With OSS in use, exception code 0 posts 1223 directly on the EventBus
                        // and other OSS failures post 1203. Without OSS every failure posts 1226
                        // and deletes any file at mSaveFullPath.
                        if (error.getExceptionCode() == 0 && isUsedOSS() == true) {
                            DownloadTaskEvent event = new DownloadTaskEvent(1223, null);
                            EventBus.getDefault().post(event);
                        }
                        else if (isUsedOSS() == true){
                            postEvent(1203, "isUsedOSS:" + msg);
                        }else {
                            postEvent(1226, msg);
                            deleteDB();
                        }
                        FileFunction.postLog("TV", "HttpDownloadDB:CheckNewVersion",
                                "code:"+error.getExceptionCode()+",bUsedOss="+bUsedOss+",onFailure:"+msg);
                    }
                }).getState();

        HttpHandler.State stateFlag = state;
        // An immediate FAILURE state posts 1213 on top of whatever the callback reports.
        if(stateFlag == HttpHandler.State.FAILURE) {
            postEvent(1213, null);
        }

        return stateFlag == HttpHandler.State.SUCCESS ? true : false;
    }

    /**
     * Current download. It is replaced and cancelled only under the object lock, in StartDownload,
     * cancelDownload and onDestory.
     */
    private HttpHandler<File> httpHandler;
    private boolean mDestroyed = false;
    public void startDownloadInThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String remoteURL = mUpdateInfo.mLink;
                String md5FileName = mUpdateInfo.mMD5;
                // The path is set here only for a plain file name; StartDownload checks the name
                // again and rejects the reply otherwise.
                if (isPlainFileName(md5FileName)) {
                    mSaveFullPath = new File(mSavePath, md5FileName).getAbsolutePath();
                }
                // Cancels a running download first, so repeated checks do not write two downloads
                // into the same file.
                cancelDownload();
                StartDownload();
            }
        }).start();
    }

    public synchronized void cancelDownload() {
        if (httpHandler != null)
            httpHandler.cancel();
    }

    /**
     * Accepts a single path segment only: "ab12cd" passes, while "", ".", "..", "a/b" and "a\b"
     * fail, so the file stays directly inside mSavePath.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.length() > 0
                && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && new File(name).getName().equals(name);
    }

    /**
     * True when the installed version code meets minAppVersion or is unknown. For example,
     * installed 120 against a minimum of 130 gives false and so PARSE_LOWAPP_ERROR.
     */
    public boolean isRequireLowApp(int minAppVersion) {
        Integer nVersion = UtilBase.getVersionCode();
        return (nVersion == null || nVersion.intValue() >= minAppVersion);
    }

    public int ParseJson(String json, boolean bUsedOss) {
        if (bUsedOss == false) {
            return ParseJson(json);
        }else {
            // OSS replies are judged against the locally saved data version by ParseOSSJson.
            return ParseOSSJson(json, getSavedDataVersion());
        }
    }

    public int ParseOSSJson(String json, int local_db_version) {
        ParseOSSJson oss_json = new ParseOSSJson();
        if (oss_json.parse(json, local_db_version)) {
            mUpdateInfo = oss_json.getDBInfo();
            return (isRequireLowApp(mUpdateInfo.mMinAppVersion) == true) ? PARSE_NO_ERROR : PARSE_LOWAPP_ERROR;
        }else {
            return PARSE_CODE_ERROR;
        }

    }

    /**
     * Any exception while parsing yields PARSE_CODE_ERROR. mUpdateInfo is replaced before parsing,
     * so the previous info is lost even when parsing fails.
     */
    public int ParseJson(String json) {
        try {
            mUpdateInfo = new UpdateDBInfo();
            mUpdateInfo.Parse(json);
            if (mUpdateInfo.mCode == 200) {
                return (isRequireLowApp(mUpdateInfo.mMinAppVersion) == true) ? PARSE_NO_ERROR : PARSE_LOWAPP_ERROR;
            }else {
                return (mUpdateInfo.mCode == 404) ? PARSE_NOTEXIST_ERROR : PARSE_CODE_ERROR;
            }
        }catch (Exception e) {
            return PARSE_CODE_ERROR;
        }
    }

    public void deleteDB() {
        FileFunction.deleteFile(mSaveFullPath);
    }

    /**
     * Compares the file's MD5 with the expected MD5, ignoring case. It is false when there is no
     * update info or either hash is null.
     */
    public boolean checkFileCompleted(String filePath) {
        if (mUpdateInfo != null) {
            String remoteMD5 = mUpdateInfo.mMD5;
            String localMD5 = FileFunction.MD5(filePath);
            if (localMD5 != null && remoteMD5 != null)
                return localMD5.equalsIgnoreCase(remoteMD5);
        }
        return false;
    }

    public int getDataVersion() {
        return mUpdateInfo.mCurVersion;
    }

    public String getUpdateMode() {
        return mUpdateInfo.mUpdatemode;
    }


    public boolean isECONNRESET(String error) {
        if (error.indexOf("ECONNRESET ") > 0) {
            return true;
        }
        return false;
    }


    public boolean StartDownload() {
        if (mUpdateInfo == null)
            return false;


        // Nothing is downloaded when the saved version is at least the remote one and the
        // recommend table has rows. Local 15 and remote 15 with rows posts 1222, while the same
        // versions with zero rows download again.
        int remoteVersion = mUpdateInfo.mCurVersion;
        int localVersion = getSavedDataVersion();
        if (localVersion >= remoteVersion
                && FilmDBUtil.getRecommendCount() > 0
                ) {
            postEvent(1222, null);

            return true;
        }


        String remoteURL = mUpdateInfo.mLink;

        String md5FileName = mUpdateInfo.mMD5;

        if (!isPlainFileName(md5FileName)) {
            postEvent(1203, "StartDownload: invalid md5=" + md5FileName);
            return false;
        }

        mSaveFullPath = new File(mSavePath, md5FileName).getAbsolutePath();


        // The stored MD5 names the last download started. When it matches and fileIsExpire does
        // not flag the file, the existing file is reported with 1214 and no request is made. When
        // it does not match, any file with the new name is deleted so the resume below starts from
        // empty.
        if (getNoteCompleteDBMD5().equals(md5FileName)) {
            boolean bExist = FileFunction.fileIsExpire(mSaveFullPath, md5FileName) ? false : true;
            if (bExist == true) {
                setUsedOSS(UsedOSSUtils.isUsedOSS(getContext()));
                postEvent(1214, mSaveFullPath);
                FileFunction.postLog("TV", "HttpDownloadDB:StartDownload",
                        "AppMessage.MSG_UPDATEDB_DBFILE_EXIST");
                return true;
            }
        }else {
            FileFunction.deleteFile(mSaveFullPath);
        }

        // Recorded before the request, so a later run recognises the unfinished file through the
        // check above and resumes it.
        setNotCompleteDBMD5(md5FileName);
        setPrefUpdateDBStep(UPDATE_STEP_DOWNLOAD);

        HttpUtils http = new HttpUtils();
        // 6000 ms cache expiry and 5000 ms timeout for the file download.
        http.configCurrentHttpCacheExpiry(6000L);
        http.configTimeout(5000);
        FileFunction.postLog("TV", "HttpDownloadDB:StartDownload", "url="+remoteURL);
        // Holding the lock shared with onDestory means no download starts after destruction, and
        // the old handler is cancelled before it is replaced.
        synchronized (this) {
        if (mDestroyed)
            return false;
        cancelDownload();
        httpHandler = http.download(remoteURL,
                mSaveFullPath,
                true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                false, // 下载完成后不自动重命名，文件保持在保存路径。
                new RequestCallBack<File>() {

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // A percentage is posted only when the total size is known; 25 MB of 100
                        // MB gives 25.
                        if (total > 0) {
                            int nPercent = (int)(current * 100.0 / total);
                            postEvent(1202, nPercent);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // Only a matching MD5 reports 1204. A mismatch deletes the file and posts
                        // 1225 with the link, so bad data is not resumed later.
                        if (checkFileCompleted(mSaveFullPath)) {
                            postEvent(1204, mSaveFullPath);
                        }else {
                            deleteDB();
                            postEvent(1225, mUpdateInfo.mLink);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A message containing ECONNRESET deletes the file and posts 1226. Code 0
                        // posts 1213 on the EventBus. HTTP 416 (range not satisfiable, as when
                        // resuming an already complete file) is checked by MD5 like a success. Any
                        // other code posts 1203.
                        int code = e.getExceptionCode();
                        if (isECONNRESET(s) == true) {
                            postEvent(1226, s);
                            deleteDB();
                        }else {
                            String strErr = String.format("HttpDownloadDB::StartDownload->下载失败，exception: code=[%d], msg=[%s]", e.getExceptionCode(), e.getMessage());
                            if(code == 0 ) {
                                DownloadTaskEvent event = new DownloadTaskEvent(1213, strErr);
                                EventBus.getDefault().post(event);
                            }
                            else if (code == 416) {
                                if (checkFileCompleted(mSaveFullPath)) {
                                    postEvent(1204, mSaveFullPath);
                                } else {
                                    deleteDB();
                                    postEvent(1225, mUpdateInfo.mLink);
                                }
                            }
                            else {
                                postEvent(1203, strErr);
                            }
                        }
                    }
                });
        }

        // The state is read just after the download is queued: FAILURE posts 1213, and only
        // SUCCESS returns true.
        HttpHandler.State stateFlag = httpHandler.getState();
        if(stateFlag == HttpHandler.State.FAILURE) {
            postEvent(1213, null);
        }

        return stateFlag == HttpHandler.State.SUCCESS ? true : false;

    }

    /**
     * Uses the same lock as StartDownload, so a download being set up either finishes its setup
     * and is cancelled here or sees mDestroyed and does not start.
     */
    public void onDestory() {
        synchronized (this) {
            mDestroyed = true;
            cancelDownload();
        }
    }
}

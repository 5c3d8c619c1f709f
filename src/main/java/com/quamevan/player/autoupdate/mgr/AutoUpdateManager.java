/*
 * Checks a server for a newer app build, downloads the package to external storage, and reports
 * each outcome by posting an AutoUpdateEvent with an integer type on the default EventBus.
 * CheckNewVersion sends its request asynchronously, and its callback parses the JSON reply into
 * m_oUpdateInfo. StartDownload and onDownloaded then read that object, so a successful check or a
 * setUpdateInfo call must come first. StartDownload names the local file by hashing the package
 * URL and reuses an existing file that passes the MD5 check. The static checkIsNewVersion returns
 * an UpdateConstant code instead of posting events.
 */
package com.quamevan.player.autoupdate.mgr;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.FunctionReturnObject;
import com.quamevan.player.common.download.HttpConnectionUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AutoUpdateManager {

    /**
     * Stays empty until StartDownload builds the target path; onDownloaded and getLocalPath read
     * it afterwards.
     */
    protected String m_strLocalPath = "";
    /**
     * Replaced by every ParseJson(String) call before parsing starts, so a failed parse leaves a
     * partly filled object here.
     */
    protected UpdateInfo m_oUpdateInfo;
    /**
     * StartDownload sets this only when it reuses an existing local file.
     */
    protected String m_strApkPath;
    /**
     * Handler of the latest network download, kept so StopDownloading can cancel it; null until
     * StartDownload reaches the network.
     */
    protected HttpHandler mHttpHandler = null;

    public String getLocalPath() {
        return m_strLocalPath;
    }

    boolean DownloadFile(final String strUrl) {
        return false;
    }

    boolean InstallApk(final String strPath) {
        return false;
    }

    /**
     * Returns at once; the outcome arrives later as events (1807 update available, 1812 none
     * needed, 1814 parse failure, 1813 request failure). The return value only reflects whether
     * the handler is already in FAILURE right after sending, in which case 1815 is posted first.
     */
    public boolean CheckNewVersion(final String strUrl) {
        HttpUtils httpUtils = new HttpUtils();
        // Cached responses expire after 2 seconds (2 * 1000 ms), and the timeout is 5000 ms.
        httpUtils.configCurrentHttpCacheExpiry(2 * 1000);
        httpUtils.configTimeout(5000);
        HttpHandler handler = httpUtils.send(HttpRequest.HttpMethod.POST,
                strUrl, null, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String strJson = response.result;
                if (ParseJson(strJson)) {
                    // Compares the server appcode with the installed version code: appcode 120
                    // against installed 118 posts 1807, while 118 against 118 posts 1812.
                    if (IsNewVersion(UtilBase.getVersionCode())) {
                        //post消息告诉外面有更新包,让外面决定是否更新
                        if (m_oUpdateInfo != null) {
                            // Copies the HTTP status into the info so listeners of 1807 receive it
                            // with the rest of the data.
                            m_oUpdateInfo.m_nStatusCode = response.statusCode;
                            postMessage(1807,
                                    m_oUpdateInfo);
                        }
                    } else {
                        //post消息告诉外面暂时不需要更新
                        postMessage(1812,
                                0);
                    }
                } else {
                    //post消息告诉外面解析数据失败
                    postMessage(1814,
                            -1);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                postMessage(1813, exception);
            }
        });
        HttpHandler.State state = handler.getState();
        if (state == HttpHandler.State.FAILURE) {
            //post消息告诉外面该url不可以访问
            postMessage(1815,
                    0);
        }
        return state != HttpHandler.State.FAILURE;
    }

    public void StopDownloading() {
        if (mHttpHandler != null) {
            mHttpHandler.cancel();
        }
    }

    /**
     * Strictly greater, so an equal appcode counts as no update; returns false when nothing has
     * been parsed yet.
     */
    public boolean IsNewVersion(final int nVersion) {
        if (m_oUpdateInfo != null
                && m_oUpdateInfo.m_nAppcode > nVersion) {
            return true;
        }
        return false;
    }

    /**
     * Fills the given object from the eight required keys. Any missing key or wrong type throws,
     * and the exception is caught and turned into false. Fields assigned before the failing key
     * keep their new values.
     */
    public static boolean ParseJson(final String strJsonContent,
                                    final UpdateInfo oUpdateInfo) {
        if (oUpdateInfo == null) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(strJsonContent);
            oUpdateInfo.m_nCode = jsonObject.getInt("code");
            oUpdateInfo.m_nAppcode = jsonObject.getInt("appcode");
            oUpdateInfo.m_bForce_update = jsonObject
                    .getBoolean("force_update");
            oUpdateInfo.m_strCategory = jsonObject.getString("category");
            oUpdateInfo.m_strMD5 = jsonObject.getString("md5");
            oUpdateInfo.m_strTips = jsonObject.getString("tips");
            oUpdateInfo.m_strVersion = jsonObject.getString("version");
            oUpdateInfo.m_strUrl = jsonObject.getString("url");
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public boolean ParseJson(final String strJsonContent) {
        m_oUpdateInfo = new UpdateInfo();
        return ParseJson(strJsonContent, m_oUpdateInfo);
    }

    //启动下载
    public boolean StartDownload() {
        if (m_oUpdateInfo == null) {
            return false;
        }

        final String strUrl = m_oUpdateInfo.m_strUrl;
        String strMd5 = m_oUpdateInfo.m_strMD5;
        // The file name is the MD5 of the URL, so the same URL always maps to the same file, which
        // makes reuse and resuming possible.
        String strName = FileFunction.MD5String(strUrl);
        m_strLocalPath = Environment.getExternalStorageDirectory() + "/"
                + strName;

        //下载之前判断是否已经有了相应的本地文件
        if (FileFunction.fileIsExpire(m_strLocalPath, strMd5)) {
            FileFunction.deleteFile(getLocalPath());
        } else {
            setApkPath(getLocalPath());
            //本地已经有了更新文件，post消息出去。
            postMessage(1810, getLocalPath());
            return true;
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
        httpUtils.configTimeout(5000);

        // The two true flags are xUtils' autoResume and autoRename, so a partial file at the same
        // path is continued rather than restarted.
        mHttpHandler = httpUtils.download(strUrl, m_strLocalPath, true,
                true, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current,
                                  boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // For example, 512 of 2048 bytes gives 25. If total is 0, the double division
                // yields Infinity or NaN, which casts to Integer.MAX_VALUE or 0.
                int nPercent = (int) ((current * 100.0) / total);
                //post消息告诉界面更新进度
                postMessage(1809, nPercent);
            }

            @Override
            public void onSuccess(ResponseInfo<File> file) {
                //下载完成
                onDownloaded();
            }

            @Override
            public void onFailure(HttpException e, String str) {
                // HTTP 416 (range not satisfiable) is treated as completion, because resuming a
                // file that is already complete asks for a range past its end.
                if (e.getExceptionCode() == 416){
                    onDownloaded();
                }else {
                    //post消息告诉界面下载异常
                    postMessage(1816, e);
                    Log.e("error",str);
                }
            }
        });
        // Like CheckNewVersion, this only reports whether the handler failed immediately; later
        // failures arrive as 1816.
        return mHttpHandler.getState() != HttpHandler.State.FAILURE;
    }

    /***
     * 获取更新信息
     */
    public UpdateInfo getUpdateInfo() {
        return m_oUpdateInfo;
    }

    public void setUpdateInfo(UpdateInfo updateinfo) {
        m_oUpdateInfo = updateinfo;
    }

    /***
     * 获取更新包路径
     */
    public String getApkPath() {
        return m_strApkPath;
    }

    public void setApkPath(String apkPath) {
        m_strApkPath = apkPath;
    }

    /***
     * 通过EventBus发送消息
     */
    public void postMessage(AutoUpdateEvent message) {
        EventBus.getDefault().post(message);
    }

    public void postMessage(int type, Object data) {
        AutoUpdateEvent event =
                new AutoUpdateEvent(type, data);
        EventBus.getDefault().post(event);
    }

    /**
     * Requires m_oUpdateInfo to be non-null and rechecks the file against its MD5 before
     * reporting: 1818 for a bad package, 1810 for one ready to install. It does not set the APK
     * path.
     */
    public void onDownloaded() {
        //下载完成后，在安装之前，判断一下md5值的合法性
        if (FileFunction.fileIsExpire(getLocalPath(), m_oUpdateInfo.m_strMD5)) {
            //md5值不合法或者文件损坏
            //post消息告诉页面有更新包，但是不是一个合法的包
            postMessage(1818, getLocalPath());
        } else {
            //需要让界面提示用户安装，绑定用户输入事件
            postMessage(1810,
                    getLocalPath());
        }
    }

    //获取检查更新的url
    public static String getCheckUrl(Context context) {
        // Debug builds always use channel "1000". A null channel omits the parameter, and a value
        // such as " abc " is trimmed to "&channel=abc".
        String tempChannelId = UtilBase.getMetaData(context, "CHANNEL_NAME");
        if (UtilBase.isDebug()) {
            tempChannelId = "1000";
        }
        return UpdateConstant.getUpdateUrl()
                + (tempChannelId == null ? "" : "&channel=" + tempChannelId
                .trim());
    }

    /**
     * Maps the outcome to UpdateConstant codes. A null reply gives UNKNOWERROR, and a non-200
     * reply or null info gives NETWORKERROR. A bad JSON reply gives PARSEJSONERROR. Otherwise the
     * appcode is compared with the installed version code.
     */
    public static int checkIsNewVersion(final Context context,
                                        UpdateInfo oUpdateInfo) {
        FunctionReturnObject oFuncRet = HttpConnectionUtil.downloadString(getCheckUrl(context), "GET", null);
        if (oFuncRet != null) {
            if (oFuncRet.mRetCode == 200 && oUpdateInfo != null) {
                if (ParseJson((String) oFuncRet.mRetValue, oUpdateInfo)) {
                    int nAppVersion = oUpdateInfo.m_nAppcode;
                    oUpdateInfo.m_nStatusCode = oFuncRet.mRetCode;
                    // Uses >= so equal versions count as already newest, which matches the strict
                    // > in IsNewVersion.
                    if (UtilBase.getVersionCode().intValue() >= nAppVersion) {
                        return UpdateConstant.CHECK_UPDATE_ALREADYNEWVERSION;
                    } else {
                        return UpdateConstant.CHECK_UPDATE_NEWVERSION;
                    }
                } else {
                    return UpdateConstant.CHECK_UPDATE_PARSEJSONERROR;
                }
            } else {
                return UpdateConstant.CHECK_UPDATE_NETWORKERROR;
            }
        } else {
            return UpdateConstant.CHECK_UPDATE_UNKNOWERROR;
        }
    }
}

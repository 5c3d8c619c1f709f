/*
 * Keeps the parse and live scripts available in a js_plugins folder under the app's files
 * directory. init creates the folder and starts a background sync, which fetches the plugin list,
 * parses it into the shared manager and downloads each script that is missing or fails its MD5
 * check. readPlugin reads the downloaded file when the manager has one on disk. Otherwise it falls
 * back to a bundled raw resource and starts a new sync if none is marked running. All state is
 * static and shared.
 */
package com.quamevan.player.common.live;

import android.content.Context;

import com.quamevan.player.common.DownloadUtils;
import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.R;
import com.quamevan.player.common.api.retrofit.RetrofitApi;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SyncLiveChannel {

    public static final String JS_FOLDER_NAME = "js_plugins";
    public static final String JS_NAME_PARSE = "parse";
    public static final String JS_NAME_LIVE = "live";
    /**
     * This is read once when the class is initialised.
     */
    private static final String JS_URL = RetrofitApi.INSTANCE.getJSURL();

    private static JSPluginManager mJSManager = new JSPluginManager();
    private static String mSaveDirPath;
    private static Context mContext;
    /**
     * Set true when a sync starts and cleared when its thread finishes, so the fallback in
     * readPlugin does not start a second sync while one is running.
     */
    private static boolean mInited = false;

    public SyncLiveChannel(Context context) {
    }

    public static void  init(Context context) {
        if (!mInited) {
            mContext = context;
            File dir = new File(context.getFilesDir().getAbsolutePath(),
                    JS_FOLDER_NAME);
            if (!dir.isDirectory() || !dir.exists()) {
                dir.mkdirs();
            }

            mSaveDirPath = new File(context.getFilesDir().getAbsolutePath(),
                    JS_FOLDER_NAME).getAbsolutePath();
            start();
            mInited = true;
        }
    }

    public static String readPlugin(String jsFileName) {
        String ret = "";
        String localPath = "";
        Context context = getContext();
        // For example, readPlugin("live") before any list has been parsed finds no entry, so
        // findName maps it to R.raw.live and initAssetData supplies a path for it.
        JSPluginData jsPlugin = mJSManager.getData(jsFileName);
        if (jsPlugin == null || !FileFunction.fileIsExists(jsPlugin.getLocalPath())) {
            // 读取预置的JS
            int resId = findName(jsFileName);
            if (resId != -1) {
               localPath = initAssetData(context, jsFileName, resId);
            } else {
                LogUtil.d("SyncLiveChannel->findName == -1 , is error.");
            }

            // This runs on every fallback read, so a missing download starts a new sync once the
            // previous one has finished.
            reinit();
        } else {
            // 读取下载好的JS
            localPath = jsPlugin.getLocalPath();
        }
        try {
            // An IOException while reading is logged, and the method returns an empty string.
            if (FileFunction.fileIsExists(localPath)) {
                ret = FileUtils.readFile(localPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }
        return ret;
    }

    private static void reinit() {
        if (!mInited) {
            start();
            mInited = true;
        }
    }

    public static String getSaveDirPath() {
        return mSaveDirPath;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * The target is the same path downloadJS uses for that name, so a later download with a
     * different checksum replaces the bundled copy.
     */
    protected static String initAssetData(Context context, String fileName, int resId) {
        String savePath = new File(mSaveDirPath, fileName).getAbsolutePath();
        return FileFunction.getSharedDataPath(context,
                new String[]{savePath}, resId, true);
    }

    /**
     * When the thread ends normally it clears mInited, whether the list fetch failed, parsing
     * returned an error or every script was handled.
     */
    protected static void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = downloadJson(JS_URL);
                if (json.length() > 0) {
                    int code = mJSManager.parse(json);
                    if (code == JSPluginManager.JSPARSE_NO_ERROR) {
                        downloadJS(SyncLiveChannel.getSaveDirPath());
                    }
                } else {
                    LogUtil.d("SyncLiveChannel downloadJson failed.");
                }
                mInited = false;
            }
        }).start();
    }

    /**
     * Returns the body text, or an empty string for a non-success status, a missing body or any
     * thrown error; connecting and reading each time out after eight seconds.
     */
    protected static String downloadJson(String url) {
        String ret = "";
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        try {
            Request request = requestBuilder.get().url(url).build();
            OkHttpClient client = okHttpClient.newBuilder()
                    .readTimeout(8, TimeUnit.SECONDS)
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .build();

            Call call = client.newCall(request);
            Response response = call.execute();
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    ret = body.string();
                }
            }
            response.close();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            LogUtil.e(e);
        } catch (SocketTimeoutException ste) {
            ste.printStackTrace();
            LogUtil.e(ste);
        } catch (UnknownHostException ue) {
            ue.printStackTrace();
            LogUtil.e(ue);
        } catch (IOException e) {
            LogUtil.e(e);
        } catch (Throwable t) {
            LogUtil.e(t);
        }

        return ret;
    }

    protected static void downloadJS(String savePath) {
        for (int ii = 0; ii < mJSManager.getCount(); ++ii) {
            JSPluginData data = mJSManager.getData(ii);
            String saveName = data.getName();
            File savePathFile = new File(savePath, saveName);
            // A name that resolves outside the folder, such as one containing "../", is skipped.
            if (!isInsideDir(new File(savePath), savePathFile)) {
                LogUtil.d("SyncLiveChannel->downloadJS: invalid file name[" + saveName + "].");
                continue;
            }

            String saveFilePath = savePathFile.getAbsolutePath();
            // The path is recorded before downloading; if the download then fails and the file is
            // deleted, readPlugin sees no file and falls back to the bundled copy.
            data.setLocalPath(saveFilePath);

            boolean needDownload = true;
            if (FileFunction.fileIsExists(saveFilePath)) {
                String md5 = FileFunction.MD5(saveFilePath);
                // An existing file is kept only when its MD5 matches the listed value, ignoring
                // letter case.
                if (md5.equalsIgnoreCase(data.getMD5())) {
                    LogUtil.d("SyncLiveChannel->downloadJS: file[" + saveName + "] is newest.");
                    needDownload = false;
                }
            }

            if (needDownload) {
                FileFunction.deleteFile(saveFilePath);
                // Any result other than the no-error code deletes the file, so no partial copy is
                // left behind.
                if (DownloadUtils.Companion.downloadFileSync(data.getUrl(), null,
                        saveFilePath, data.getMD5()) != DownloadUtils.Companion.getCODE_NO_ERROR()) {
                    FileFunction.deleteFile(saveFilePath);
                }
            }
        }

        mInited = false;
    }

    /**
     * Adding a trailing separator stops /x/js_plugins2/a from counting as inside /x/js_plugins; an
     * error while resolving a path counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            LogUtil.e(e);
            return false;
        }
    }

    /**
     * The two parallel arrays map each name to its bundled raw resource, and any other name
     * returns -1.
     */
    protected static int findName(String fileName) {
        int nRet = -1;
        String[] names = { JS_NAME_PARSE, JS_NAME_LIVE };
        int[] resIds = {R.raw.parse, R.raw.live};
        if (names.length != resIds.length) {
            return nRet;
        }

        for (int ii = 0; ii < names.length; ++ii) {
            if (names[ii].equals(fileName)) {
                nRet = resIds[ii];
                break;
            }
        }
        return nRet;
    }
}

/*
 * Keeps one DownloadInfo per app id and runs app downloads through xUtils HttpUtils, with a thread
 * pool and an HttpUtils per app type. addNewDownloadTask registers the app with RecAppManager,
 * records the entry and hands a task to a pool; that task replaces the entry and starts the HTTP
 * download to a path derived from the app's md5. Each download reports through a DownloadCallback
 * bound to its entry, which updates the state, posts a ServiceDownloadEvent on the EventBus and,
 * on success, starts installing the apk. stopDownload and resumeDownload act on the same entries
 * by id.
 */
package com.quamevan.player.app;

import android.content.Context;
import android.widget.Toast;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class RecAppDownloadManager {
    private Context context;

    /**
     * Keyed by the app id as a string; the presence of a key is what counts as already queued.
     */
    private Map<String, DownloadInfo> downloadList;
    /**
     * Static, yet rebuilt by every constructor, so creating another manager discards the pools and
     * clients held before.
     */
    private static Map<RecAppInfo.APP_TYPE, ExecutorService> executorServiceMap;
    private static Map<RecAppInfo.APP_TYPE, HttpUtils> httpUtilMap;
    private int maxPoolSize = 3;

    /**
     * Set on each addNewDownloadTask and read by every callback, so callbacks use whichever
     * manager was passed last.
     */
    RecAppManager recAppManager;

    public RecAppDownloadManager(Context context) {
        this.context = context;
        executorServiceMap = new HashMap<>();
        httpUtilMap = new HashMap<>();


        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configRequestThreadPoolSize(maxPoolSize);
        executorServiceMap.put(RecAppInfo.APP_TYPE.REC_APP_LIST, Executors.newFixedThreadPool(maxPoolSize));

        httpUtilMap.put(RecAppInfo.APP_TYPE.REC_APP_LIST, httpUtils);
        downloadList = new HashMap<>();

    }

    public static class DownloadInfo {
        public RecAppInfo app;
        public State state;
        public String targetPath;
        public HttpHandler<File> handler;
    }

    public static class DownloadEvent {
        public HttpHandler.State state;
        public String key;
        public String msg;
        public long total;
        public long current;
    }

    public int getDownloadCount() {
        return downloadList == null ? 0 : downloadList.size();
    }

    /**
     * @return 是否有下载任务
     */
    public boolean isDownloading() {
        for (DownloadInfo info : downloadList.values()) {
            // Only the three in-progress states count; CANCELLED, FAILURE and SUCCESS entries are
            // skipped, and an empty list returns false.
            if (info.state == HttpHandler.State.LOADING || info.state == HttpHandler.State.STARTED || info.state == HttpHandler.State.WAITING) {
                return true;
            }
        }
        return false;
    }

    public void addNewDownloadTask(final RecAppInfo appInfo, RecAppManager recAppManager) {
        addNewDownloadTask(appInfo, recAppManager, RecAppInfo.APP_TYPE.REC_APP_LIST);
    }

    /**
     * 开启一个下载任务
     */
    public void addNewDownloadTask(final RecAppInfo appInfo, RecAppManager recAppManager, RecAppInfo.APP_TYPE type) {

        // A type without a pool or client gets ones sized for three concurrent requests on first
        // use.
        if (!executorServiceMap.containsKey(type)) {
            executorServiceMap.put(type, Executors.newFixedThreadPool(3));
        }
        if (!httpUtilMap.containsKey(type)) {
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configRequestThreadPoolSize(3);
            httpUtilMap.put(type, httpUtils);
        }

        this.recAppManager = recAppManager;
        recAppManager.addApp(appInfo);
        RecAppManager.registerPackage(appInfo);
        // Checked before the insert below, which always adds the key, so this records whether the
        // app was already known.
        final boolean queued = downloadList.containsKey(appInfo.id + "");
        if (!queued) {
            insertDownloadList(new DownloadInfo(), appInfo, type);
        }
        // An app that has already downloaded still gets its entry, but no new task.
        if (appInfo.downloadState == State.SUCCESS) {
            return;
        }

        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {

                LogUtil.d("---------->>" + appInfo.id);
                LogUtil.d(appInfo.download_url);
                String url = appInfo.download_url;
                String[] strs = url.split("/");
                String fileName = appInfo.getId() + ".apk";
                if (strs.length > 0) {
                    fileName = strs[strs.length - 1].trim();
                }
                DownloadInfo downloadInfo = new DownloadInfo();
                insertDownloadList(downloadInfo, appInfo, type);
                // A fresh DownloadInfo replaces the entry before the callback is built, and the
                // callback captures the entry when it is constructed, so progress lands on this
                // new object. Auto-resume is on and auto-rename is off, so the download keeps
                // writing to the computed targetPath.
                downloadInfo.handler = httpUtilMap.get(type).download(appInfo.getDownload_url(), downloadInfo.targetPath, true, false, new DownloadCallback("" + appInfo.id));
            }
        });
        // Tasks for every type run on the REC_APP_LIST pool; a repeated request only shows a
        // toast.
        if (!queued) {
            executorServiceMap.get(RecAppInfo.APP_TYPE.REC_APP_LIST).execute(task);
        } else {
            Toast.makeText(context, "已经在下载队列无需重复下载", Toast.LENGTH_SHORT).show();
        }
    }


    private void insertDownloadList(DownloadInfo downloadInfo, RecAppInfo appInfo, RecAppInfo.APP_TYPE type) {
        appInfo.type = type;
        downloadInfo.app = appInfo;
        downloadInfo.targetPath = getAppSavePath(appInfo);
        downloadList.put(appInfo.id + "", downloadInfo);
    }


    /**
     * Records the given state on both the entry and its app before cancelling the handler, so
     * callers see it at once; unknown ids are ignored.
     */
    public void stopDownload(RecAppInfo appInfo, State state) {
        DownloadInfo info = downloadList.get(appInfo.id + "");
        if (info != null) {
            info.state = state;
            info.app.downloadState = state;
            if (info.handler != null) {
                info.handler.cancel();
            }
        }
    }


    public void resumeDownload(RecAppInfo appInfo) {
        resumeDownload(appInfo, RecAppInfo.APP_TYPE.REC_APP_LIST);
    }


    public class DownloadCallback extends RequestCallBack<File> {
        private String key;
        private DownloadInfo downloadInfo;

        public DownloadCallback(String key) {
            this.key = key;
            // The entry is looked up only once, here, so the callback keeps updating the object it
            // found even if the map entry is replaced later.
            downloadInfo = downloadList.get(key);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {

            recAppManager.updateDownloadState(downloadInfo.app, State.SUCCESS);
            downloadInfo.state = State.SUCCESS;
            ServiceDownloadEvent event = new ServiceDownloadEvent();
            event.state = State.SUCCESS;
            event.key = key;
            event.current = event.total;
            //发出去修改进度
            EventBus.getDefault().post(event);
            // A targetPath already set on the app takes precedence over the entry's computed path.
            if (downloadInfo.app.targetPath == null) {
                downloadInfo.app.targetPath = downloadInfo.targetPath;
            }
            recAppManager.startApk(downloadInfo.app, downloadInfo.app.targetPath);

        }

        @Override
        public void onFailure(HttpException e, String s) {
            recAppManager.updateDownloadState(downloadInfo.app, State.FAILURE);
            downloadInfo.state = State.FAILURE;
            ServiceDownloadEvent event = new ServiceDownloadEvent();
            event.state = State.FAILURE;
            event.key = key;
            EventBus.getDefault().post(event);
            recAppManager.report(downloadInfo.app.pname, recAppManager.get(downloadInfo.app), true);
        }

        @Override
        public void onStart() {
            downloadInfo.state = State.STARTED;
            ServiceDownloadEvent event = new ServiceDownloadEvent();
            event.state = State.STARTED;
            event.key = key;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onCancelled() {
            downloadInfo.state = State.CANCELLED;
            ServiceDownloadEvent event = new ServiceDownloadEvent();
            event.state = State.CANCELLED;
            event.key = key;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            super.onLoading(total, current, isUploading);
            downloadInfo.state = State.LOADING;
            ServiceDownloadEvent event = new ServiceDownloadEvent();
            event.total = total;
            event.current = current;
            event.state = State.LOADING;
            event.key = key;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 恢复 暂停的下载
     */
    public void resumeDownload(RecAppInfo appInfo, RecAppInfo.APP_TYPE type) {
        // Restarts on the caller's thread rather than through a pool, writing to the same
        // targetPath; the state is set to STARTED up front, and an unknown id does nothing.
        DownloadInfo info = downloadList.get(appInfo.id + "");
        if (info != null) {
            info.app.downloadState = HttpHandler.State.STARTED;
            if (!httpUtilMap.containsKey(type)) {
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.configRequestThreadPoolSize(3);
                httpUtilMap.put(type, httpUtils);
            }
            info.handler = httpUtilMap.get(type).download(appInfo.getDownload_url(), info.targetPath, true, false, new DownloadCallback(appInfo.id + ""));
        }
    }


    public DownloadInfo getDownloadInfo(String key) {
        return downloadList.get(key + "");
    }

    public void setDownloadInfo(RecAppInfo appInfo, DownloadInfo downloadInfo) {
        downloadList.put(appInfo.id + "", downloadInfo);
    }


    /**
     * The path is the stored storage root, a fixed subfolder, then the app's md5 with .apk, so the
     * same md5 always maps to the same file.
     */
    public static String getAppSavePath(RecAppInfo appInfo) {
        return CacheSettingUtil.getStoragePathInSP(UtilBase.getAppContext()) + File.separator + "SuperVideoPlayer" + File.separator + appInfo.getMd5() + ".apk";
    }
}

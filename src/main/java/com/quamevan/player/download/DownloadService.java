/*
 * Runs the download machinery as a started Android service. onCreate builds a
 * DownloadMainManagerEx on a single background thread from the cache path and registers a
 * connectivity-change receiver. onStartCommand subscribes the service to EventBus, and each
 * DownloadTaskEvent posted there is handed to the manager. Until the manager is built, events are
 * logged and dropped. onDestroy and the background builder share the service monitor, so exactly
 * one of them destroys a manager that finishes building after shutdown began.
 */
package com.quamevan.player.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.download.control.DownloadMainManagerEx;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadService extends Service {

    /**
     * Static so callers can ask isRunning without a service instance; set in onCreate and cleared
     * at the end of onDestroy.
     */
    private static boolean mIsRunning;
    /**
     * One worker thread runs only the manager construction, keeping it off the thread that calls
     * onCreate; shut down in onDestroy.
     */
    private ExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
    private NetworkChangedReceiver mNetworkStateReceiver;
    /**
     * Volatile because it is written on the executor thread and read on whatever thread posts
     * events to onEventMainThread.
     */
    private volatile DownloadMainManagerEx mDownloadMainMgrEx;
    /**
     * Guarded by the service monitor; it tells the builder whether it must destroy the manager
     * itself instead of publishing it.
     */
    private boolean mDestroyed;
    private IBinder bind;

    public DownloadService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d("onBind");
        // Returning null means clients cannot bind; the service is only used in started mode.
        return null;
    }

    /**
     * Uses the storage path saved by CacheSettingUtil; when that string is empty, it falls back to
     * the external storage root passed through convertDisk2FullPath.
     */
    public static String getDownloadCachePath(Context appContext) {
        String root_path;

        root_path = CacheSettingUtil.getStoragePathInSP(appContext);
        if (root_path.length() <= 0) {
            root_path = CacheSettingUtil.convertDisk2FullPath(
                    Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return root_path;

    }

    @Override
    public void onCreate() {
        super.onCreate();

        mIsRunning = true;
        LogUtil.logStepCost("startDownloadServices onCreate");
        // onCreate returns without waiting, so mDownloadMainMgrEx stays null until this task
        // completes.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.logStepCost("startDownloadServices getDownloadCachePath");
                    String cache_path = getDownloadCachePath(getApplicationContext());
                    DownloadMainManagerEx mgr = new DownloadMainManagerEx(getBaseContext(),
                            cache_path, "1.0");
                    // Check and publish happen under the same lock onDestroy uses; if onDestroy
                    // already ran, it found null, so the new manager is destroyed here.
                    synchronized (DownloadService.this) {
                        if (mDestroyed) {
                            mgr.destory();
                        } else {
                            mDownloadMainMgrEx = mgr;
                        }
                    }
                    LogUtil.logStepCost("startDownloadServices getDownloadCachePath done");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtil.e(ex, ex.getMessage());
                }
            }
        });
        registerNetworkReceiver();
        LogUtil.logStepCost("startDownloadServices registerNetworkReceiver done");
    }

    public void registerNetworkReceiver() {

        mNetworkStateReceiver = new NetworkChangedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mNetworkStateReceiver, intentFilter);
    }

    public void unregisterNetworkReceiver() {
        unregisterReceiver(mNetworkStateReceiver);
    }

    @Override
    public void onDestroy() {
        LogUtil.d("onDestroy");
        super.onDestroy();

        // Pairs with the registration done in onCreate.
        unregisterNetworkReceiver();
        // Registration happens only in onStartCommand, so the service may not be registered here.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        synchronized (this) {
            mDestroyed = true;
            if (null != mDownloadMainMgrEx) {
                mDownloadMainMgrEx.destory();
            }
        }
        // shutdown lets a queued build task still run; that task then sees mDestroyed and destroys
        // its manager.
        executorService.shutdown();
        mIsRunning = false;
    }

    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil.d("start");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d("onStartCommand");

        // onStartCommand runs on every startService call; the check keeps the service from being
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent.
        return START_REDELIVER_INTENT;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.d("onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * POSTING delivers on the poster's thread, so this can run on any thread and read the manager
     * while it is still being built.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventMainThread(DownloadTaskEvent event) {
        if (null != mDownloadMainMgrEx) {
            mDownloadMainMgrEx.onEvent(event);
        } else {
            LogUtil.e("mDownloadMainMgrEx is null");
        }

    }

    public static boolean isRunning() {
        return mIsRunning;
    }

}

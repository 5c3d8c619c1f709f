/*
 * Runs the recommended-app downloads behind an IAppDownloadService binder. onCreate builds the
 * RecAppManager and the RecAppDownloadManager, subscribes to EventBus and listens for installed
 * packages. Binder calls go to the download manager. Each ServiceDownloadEvent updates the stored
 * state and is reposted as a DownloadEvent, and a package install goes to
 * RecAppManager.onPackageAdded. onDestroy undoes the receiver and the subscription.
 */
package com.quamevan.player.app;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.lidroid.xutils.http.HttpHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The bound service that downloads the recommended apps (RecAppDownloadManager) for the list
 * (MoreFeaturesListAdapter, through IAppDownloadService). The download's ServiceDownloadEvents set its
 * state and go on to the list as RecAppDownloadManager.DownloadEvents; an install of a listed app is
 * reported.
 */
public class RecommendAppManagerService extends Service {
    /**
     * Static and replaced on each onCreate; the receiver and binder read it after onCreate has set
     * it, since the framework calls onCreate before onBind.
     */
    public static RecAppManager recAppManager;
    private RecAppDownloadManager downloadManager;

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A package broadcast's data is a package: URI, whose scheme-specific part is the
            // package name.
            recAppManager.onPackageAdded(intent.getData().getSchemeSpecificPart());
        }
    };

    private final IAppDownloadService.Stub binder = new IAppDownloadService.Stub() {
        @Override
        public void addNewDownloadTask(RecAppInfo app) {
            downloadManager.addNewDownloadTask(app, recAppManager);
        }

        @Override
        public void stopDownload(RecAppInfo app) {
            downloadManager.stopDownload(app, HttpHandler.State.CANCELLED);
        }

        @Override
        public void resumeDownload(RecAppInfo app) {
            downloadManager.resumeDownload(app);
        }

        @Override
        public RecAppInfo getDownloadInfo(RecAppInfo app) {
            // Download infos are keyed by the app id as a string, the same key that RecAppManager
            // puts into a ServiceDownloadEvent.
            RecAppDownloadManager.DownloadInfo info = downloadManager.getDownloadInfo(app.id + "");
            if (info == null) {
                return null;
            }
            // Copies the download's path and, when known, its state onto the app that is returned;
            // the result is null when no download has this id.
            info.app.targetPath = info.targetPath;
            if (info.state != null) {
                info.app.downloadState = info.state;
            }
            return info.app;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        recAppManager = new RecAppManager(this);
        downloadManager = new RecAppDownloadManager(this);
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Without the package scheme, the filter would not match ACTION_PACKAGE_ADDED broadcasts,
        // whose data is a package URI.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Subscribe
    public void onEvent(ServiceDownloadEvent event) {
        downloadManager.getDownloadInfo(event.key).state = event.state;
        RecAppDownloadManager.DownloadEvent out = new RecAppDownloadManager.DownloadEvent();
        out.state = event.state;
        out.key = event.key;
        out.current = event.current;
        out.total = event.total;
        // Reposts under a different event type, so this subscriber does not receive its own
        // output.
        EventBus.getDefault().post(out);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(packageReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

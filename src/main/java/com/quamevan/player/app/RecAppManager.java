package com.quamevan.player.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.utils.StatisticSession;
import com.lidroid.xutils.http.HttpHandler.State;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * The recommended apps being downloaded (by id) and the packages they install (by package name):
 * their states, the installer for a downloaded APK whose MD5 is the listed one, opening an
 * installed app, and the install funnel report (StatisticSession).
 */
public class RecAppManager {
    private static final Map<String, RecAppInfo> packages = new HashMap<>();
    private final Map<Long, RecAppInfo> apps = new HashMap<>();
    private final Context context;

    public RecAppManager(Context context) {
        this.context = context;
    }

    public static PackageInfo getAppPackageInfo(RecAppInfo app) {
        try {
            return UtilBase.getAppContext().getPackageManager().getPackageInfo(app.pname, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(String pname, int ver_code) {
        try {
            UtilBase.getAppContext().getPackageManager().getPackageInfo(pname, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Watches the app's package: its install is reported (onPackageAdded). */
    public static void registerPackage(RecAppInfo app) {
        synchronized (packages) {
            packages.put(app.pname, app);
        }
    }

    public void addApp(RecAppInfo app) {
        synchronized (apps) {
            apps.put(app.id, app);
        }
    }

    /** The app of this id as this manager holds it (its state and path), or null. */
    public RecAppInfo get(RecAppInfo app) {
        synchronized (apps) {
            return apps.get(app.id);
        }
    }

    public void updateDownloadState(RecAppInfo app, State state) {
        app.downloadState = state;
        RecAppInfo held = get(app);
        if (held != null) {
            held.downloadState = state;
        }
    }

    /** At the end of a download: the installer when the file's MD5 is the listed one. */
    public void startApk(RecAppInfo app, String path) {
        startApk(app, path, true);
    }

    /**
     * Opens the installer for the APK at path. With checkMd5, a file whose MD5 is not the listed
     * one is deleted and the download counts as failed.
     */
    public void startApk(RecAppInfo app, String path, boolean checkMd5) {
        File file = new File(path);
        if (checkMd5 && FileFunction.fileIsExpire(path, String.valueOf(app.md5))) {
            file.delete();
            updateDownloadState(app, State.FAILURE);
            ServiceDownloadEvent event = new ServiceDownloadEvent();
            event.state = State.FAILURE;
            event.key = app.id + "";
            EventBus.getDefault().post(event);
            report(app.pname, get(app), true);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the installed app; reports the start when report is set. */
    public void startApp(Context context, RecAppInfo app, boolean fromService, boolean report) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(app.pname);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        if (report) {
            send(app, 1, 1, intent != null ? 1 : 0);
        }
    }

    /** The install funnel of an app: a failed download, or an install. */
    public void report(String pname, RecAppInfo app, boolean downloadFailed) {
        if (app == null) {
            synchronized (packages) {
                app = packages.get(pname);
            }
        }
        if (app != null) {
            send(app, downloadFailed ? 0 : 1, downloadFailed ? 0 : 1, 0);
        }
    }

    /** A package was installed: reported when it is one of the recommended apps. */
    public void onPackageAdded(String pname) {
        synchronized (packages) {
            if (!packages.containsKey(pname)) {
                return;
            }
        }
        report(pname, null, false);
    }

    private void send(final RecAppInfo app, final int download, final int install, final int start) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StatisticSession.getInstance().sendRecommendAppInstallReport(context, app, download, install, start);
            }
        }).start();
    }
}

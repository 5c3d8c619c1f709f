/*
 * Keeps a process-wide list of live activities and shuts the app down on demand or on an uncaught
 * exception. Activities join and leave the list through addActivity and removeActivity, which the
 * interface methods also reach. exit finishes each activity that is still alive and kills the
 * process shortly after. onCreate must run first, because restart and error reporting read the
 * static appContext. restart schedules a relaunch only on alternate calls, tracked by a counter in
 * shared preferences.
 */
package com.quamevan.player;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ad.controller.AdBaseController;
import com.quamevan.player.common.ad.util.AdManager;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BaseApplication extends Application implements Thread.UncaughtExceptionHandler, BaseApplicationInterface {
    private static final String TAG = "BaseApplication";
    public static Context appContext = null;
    /**
     * Weak references let finished activities be collected. Entries whose activity is gone are
     * skipped by the lookups and stay until exit clears the list.
     */
    private static List<WeakReference<Activity>> wmsActivityList = new ArrayList<WeakReference<Activity>>();
    public static LeakWatcher leakWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    /**
     * Does nothing unless setLeakWatcher supplied a watcher and the object is non-null.
     */
    public static void watch(Object watch) {
        if (leakWatcher != null && watch != null) {
            leakWatcher.watch(watch);
        }
    }

    @Override
    public void _addActivity(Activity context) {
        addActivity(context);
    }

    @Override
    public void _removeActivity(Activity context) {
        removeActivity(context);
    }

    private void initAdvertiseState() {
        // Runs the ad-state setup on a new thread, so the caller does not wait for it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                AdManager.initAdState();
            }
        }).start();
    }

    public static void addActivity(Activity context) {
        // Compares by identity, so adding the same activity twice keeps one entry.
        for (WeakReference<Activity> activity : wmsActivityList) {
            if (activity != null && activity.get() != null && activity.get() == context) return;
        }
        wmsActivityList.add(new WeakReference<Activity>(context));
    }

    public static void removeActivity(Activity context) {
        for (WeakReference<Activity> activity : wmsActivityList) {
            if (activity != null && activity.get() != null && activity.get() == context) {
                // Removing inside the for-each works only because the method returns at once;
                // continuing the loop would throw ConcurrentModificationException.
                wmsActivityList.remove(activity);
                return;
            }
        }
    }

    public static void exit() {
        // Finishes every activity still reachable and empties the list. The process is killed 500
        // ms later on a timer rather than at once.
        AdBaseController.Companion.exit();
        for (WeakReference<Activity> context : wmsActivityList) {
            if (context == null || context.get() == null) continue;
            context.get().finish();
        }
        wmsActivityList.clear();
        // kill the process after a short delay
        Observable.timer(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }


    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        MobclickAgent.reportError(appContext, e);
        LogUtil.e(e);
        // In debug builds the process keeps running after the report. exit only schedules the
        // kill, so the log post below still runs.
        if (!UtilBase.isDebug()) {
            exit();
        }
        FileFunction.postLog(TAG, "BaseApplication:uncaughtException", "Exception:" + e.getMessage());
    }

    public static void restart() {
        if (appContext != null) {
            LogUtil.d("App restart");
            // With CrashTimes at 0, this stores 1 and sets an alarm to relaunch the launch
            // activity. The next call finds 1, deletes the key and schedules nothing, and a third
            // call restarts again. Two calls in a row therefore never both schedule a relaunch.
            int times = SharedPreferencesUtil.instance("CrashRestart").getData(appContext, "CrashTimes", 0);
            if (times > 0) {
                SharedPreferencesUtil.instance("CrashRestart").removeKey(appContext, "CrashTimes");
            } else {
                SharedPreferencesUtil.instance("CrashRestart").saveData(appContext, "CrashTimes", 1);
                Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
                PendingIntent restartIntent = PendingIntent.getActivity(
                        appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, restartIntent); // 500ms后重启应用
            }

        }


    }

    public static void setLeakWatcher(LeakWatcher leakWatcher) {
        BaseApplication.leakWatcher = leakWatcher;
    }
}

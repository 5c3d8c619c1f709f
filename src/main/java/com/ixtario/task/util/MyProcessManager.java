/*
 * Decides whether a given package is in the foreground, with isTopApp choosing the method by SDK
 * level. Below N it resolves the package's uid and checks the single top running task through
 * isAppRunning. It also checks the running services through isProcessRunning. From N up it queries
 * UsageStatsManager over the last `time` milliseconds and takes the most recently used package,
 * after sorting with RecentUseComparator. That query only returns data when usage access is
 * granted, which missCheckTopPermission tests and openCheckTopSettings lets the user grant in
 * system settings.
 */
package com.ixtario.task.util;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;

import java.util.Collections;
import java.util.List;

/**
 * 检测App状态类
 */
public class MyProcessManager {
    /**
     * 是否需要获取应用使用情况权限
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean missCheckTopPermission(Context context) {
        boolean isCheckTopAppPermissionMiss = true;
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow reports the mode instead of throwing when the uid and package do not
            // match.
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);
            // Any mode other than MODE_ALLOWED counts as missing, including MODE_DEFAULT and
            // MODE_IGNORED.
            isCheckTopAppPermissionMiss = (mode != AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException e) {
            // 找不到自身包信息时按缺少权限处理
        }
        return isCheckTopAppPermissionMiss;
    }

    /**
     * 跳转获取应用使用情况界面
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void openCheckTopSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // NEW_TASK is required when the context is not an Activity, such as an application or
        // service context. Without it, startActivity throws from such a context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 获取前台应用包名
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public static String getTopPackage(Context context, long time) {
        // The query window is [endTime - time, endTime]. For example, time = 60000 covers the last
        // minute.
        long endTime = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            List<UsageStats> stats = usageStatsManager.queryUsageStats(
                    UsageStatsManager.INTERVAL_BEST, endTime - time, endTime);
            if (stats != null && stats.size() != 0) {
                // The comparator orders entries newest first, so index 0 is the last used package.
                // A null or empty list, as returned without usage access, gives "".
                Collections.sort(stats, new RecentUseComparator());
                return stats.get(0).getPackageName();
            }
            return "";
        }
        return "";
    }

    /**
     * 是否在前台
     * return 0 所在应用位于前台
     * return 1 所在应用不再任务堆栈顶部
     * return 2 所在应用创建栈
     */
    public static int isAppRunning(Context context, String pkgName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested, so both loops below look at the same single entry.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);

        if (list.size() <= 0) {
            return 1;
        }
        for (ActivityManager.RunningTaskInfo input : list) {
            // Code 0 means the top task's base activity belongs to pkgName. Code 2 means it
            // belongs to the calling app. Code 1 covers everything else, including an empty task
            // list.
            if (input.baseActivity.getPackageName().equals(pkgName)) {
                return 0;
            }
        }
        String pNAME = context.getPackageName();
        for (ActivityManager.RunningTaskInfo input : list) {
            if (input.baseActivity.getPackageName().equals(pNAME)) {
                return 2;
            }
        }
        return 1;
    }

    public static int getPackageUid(Context context, String packageName) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                return applicationInfo.uid;
            }
        } catch (Exception ignored) {
        }
        // -1 signals that the package could not be resolved, including on any exception during the
        // lookup.
        return -1;
    }

    public static boolean isProcessRunning(Context context, int uid) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // MAX_VALUE requests every running service. The uid counts as running only if some service
        // runs under it, so a uid with no services reads as false.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (runningServiceInfos.size() > 0) {
            for (ActivityManager.RunningServiceInfo appProcess : runningServiceInfos) {
                if (uid == appProcess.uid) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isTopApp(Context context, String packageName, long time) {
        //7.0以下获取前台程序
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            int packageUid = getPackageUid(context, packageName);
            // A uid of 0 or the -1 failure value both lead to false.
            if (packageUid > 0) {
                int runningState = isAppRunning(context, packageName);
                // && binds tighter than ||, so state 0 is enough by itself. State 2 also needs a
                // running service under the uid, and state 1 is always false.
                return runningState == 0 || runningState == 2 && isProcessRunning(context, packageUid);
            } else {
                return false;
            }
        }
        getTopPackage(context, time);
        // From N up, the result is whether the most recently used package in the window equals
        // packageName exactly.
        return getTopPackage(context, time).equals(packageName);
    }
}

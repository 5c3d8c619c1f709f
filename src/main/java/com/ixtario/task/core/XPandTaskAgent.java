/*
 * Keeps the task center's settings in static fields for the whole process: the application
 * context, app id and key, the debug and filter flags, server time values, and integer resource
 * ids looked up by name. init must run first. It stores the context, saves the key, resolves every
 * id, drawable, layout and bool resource against the application's package through getIdentifier,
 * and saves the app id. The app id and key fall back to SharedPreferences when the in-memory value
 * is unset, so a saved value outlives the process. Login token and iid go through the same
 * preferences file, and requestPermissions asks an activity for any runtime permissions it lacks.
 */
package com.ixtario.task.core;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.ixtario.task.ul.LogInterface;
import com.ixtario.task.util.ApiBuilder;
import com.ixtario.task.util.SpUtil;
import com.ixtario.task.util.Util;
import com.ixtario.task.util.XPandLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * 配置任务中心所有变量
 */
public final class XPandTaskAgent {

    /**
     * Every preference and resource lookup in this class goes through this context, so it must be
     * set by init or setAppContext before them. Only hasLoginHistory and clearLoginHistory check
     * it for null first.
     */
    @NonNull
    public static Context appContext;

    // App id
    @NonNull
    private static Long appId = 0L;

    // App key
    @NonNull
    private static String appKey = "";

    // 任务中心的资源包名
    @NonNull
    public static String resPkgName;

    public static boolean filterNotInstalled = true;

    // 是否使用测试服务器, 默认使用正式
    private static boolean useTestServer = false;

    // 是否是DEBUG版本
    private static boolean debug = false;

    /**
     * View ids that setResPackageName fills in through getIdByName. Each stays 0 until then, and
     * also holds 0 when the name is not found in the resource package.
     */
    private static int xpand_task_icon;
    private static int xpand_task_title;
    private static int xpand_task_tip;
    private static int xpand_task_action;
    private static int xpand_task_award;
    private static int xpand_task_content;
    private static int xpand_load_more_status;
    private static int xpand_load_more_loading;
    private static int xpand_task_refresh;
    private static int xpand_tasks;

    /**
     * Holds the resource id that getBoolByName returns for "isTablet", not the boolean itself, so
     * the flag must still be read from the resources with this id.
     */
    private static int isTablet;

    //FileProvider authority
    private static String fileProviderAuth;
    /**
     * Drawable ids (these four) and layout ids (the six after them), filled in by
     * setResPackageName through getDrawableByName and getLayoutByName. Each is 0 when the name is
     * missing.
     */
    private static int xpand_line_divider;
    private static int xpand_ic_pocket;
    private static int xpand_task_tip_bg;
    private static int xpand_task_done_tip_bg;
    private static int xpand_item_footer;
    private static int xpand_item_normal_task;
    private static int xpand_item_normal_task_no_des;
    private static int xpand_toast;
    private static int xpand_fg_tasks;
    private static int xpand_fg_tasks_with_limit;

    public static boolean isFilterNotInstalled() {
        return filterNotInstalled;
    }

    public static void setFilterNotInstalled(boolean filterNotInstalled) {
        XPandTaskAgent.filterNotInstalled = filterNotInstalled;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        XPandTaskAgent.debug = debug;
    }

    /**
     * Returns the in-memory key when it is non-empty. Otherwise it reads SP_APP_KEY from the
     * XPAND_TASK preferences, with the current in-memory value as the default, so a key saved in
     * an earlier process is still found.
     */
    @NonNull
    public static String getAppKey() {
        if (Util.isEmpty(appKey)) {
            // 从内存中读取不到, 从SP中读取
            return SpUtil.instance(XpandConstants.XPAND_TASK).getData(appContext, XpandConstants.SP_APP_KEY, appKey);
        }
        return appKey;
    }

    /**
     * Only a non-empty key is written to preferences, but the field is replaced either way.
     * Passing an empty string therefore clears memory while the previously saved key stays, and
     * getAppKey falls back to it.
     */
    public static void setAppKey(@NonNull String appKey) {
        if (!Util.isEmpty(appKey)) {
            SpUtil.instance(XpandConstants.XPAND_TASK).saveData(appContext, XpandConstants.SP_APP_KEY, appKey);
        }
        XPandTaskAgent.appKey = appKey;
    }

    @NonNull
    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(@NonNull Context appContext) {
        XPandTaskAgent.appContext = appContext;
    }

    @NonNull
    public static String getResPkgName() {
        return resPkgName;
    }

    public static void setResPkgName(@NonNull String resPkgName) {
        XPandTaskAgent.resPkgName = resPkgName;
    }

    public static boolean isUseTestServer() {
        return useTestServer;
    }

    /**
     * Only changes the flag that isUseTestServer returns. The no-argument useTestServer() is the
     * method that calls ApiBuilder.
     */
    @Deprecated
    public static void setUseTestServer(boolean useTestServer) {
        XPandTaskAgent.useTestServer = useTestServer;
    }

    public static void setXpand_task_icon(int xpand_task_icon) {
        XPandTaskAgent.xpand_task_icon = xpand_task_icon;
    }

    public static void setXpand_task_title(int xpand_task_title) {
        XPandTaskAgent.xpand_task_title = xpand_task_title;
    }

    public static void setXpand_task_tip(int xpand_task_tip) {
        XPandTaskAgent.xpand_task_tip = xpand_task_tip;
    }

    public static void setXpand_task_action(int xpand_task_action) {
        XPandTaskAgent.xpand_task_action = xpand_task_action;
    }

    /**
     * Only positive ids are saved, but the field is always replaced. For example, setAppId(0)
     * leaves the saved id in place and getAppId then reads it back. setAppId(-5) is not saved, and
     * getAppId returns -5 because only 0 counts as unset there.
     */
    public static void setAppId(@NonNull Long appId) {
        if (appId != null && appId > 0) {
            SpUtil.instance(XpandConstants.XPAND_TASK).saveData(appContext, XpandConstants.SP_APP_ID, appId);
        }
        XPandTaskAgent.appId = appId;
    }

    public static void setXpand_task_award(int xpand_task_award) {
        XPandTaskAgent.xpand_task_award = xpand_task_award;
    }

    public static int getXpand_task_title() {
        return xpand_task_title;
    }

    public static int getXpand_task_tip() {
        return xpand_task_tip;
    }

    public static int getXpand_task_action() {
        return xpand_task_action;
    }

    /**
     * Returns the in-memory id unless it is null or 0. In that case it reads SP_APP_ID from
     * preferences with 0 as the default.
     */
    @NonNull
    public static Long getAppId() {
        if (appId != null && appId != 0) {
            return appId;
        }
        return SpUtil.instance(XpandConstants.XPAND_TASK).getData(appContext, XpandConstants.SP_APP_ID, 0L);
    }

    public static int getXpand_task_award() {
        return xpand_task_award;
    }

    public static int getXpand_task_content() {
        return xpand_task_content;
    }

    public static void setXpand_task_content(int xpand_task_content) {
        XPandTaskAgent.xpand_task_content = xpand_task_content;
    }

    public static int getXpand_task_icon() {
        return xpand_task_icon;
    }

    /**
     * Public mutable values that this class only stores and returns through the accessors below.
     * No unit or conversion is applied here.
     */
    public static Long serverTime = 0l;
    public static Long lastGetTime = 0l;


    /**
     * 初始化
     *
     * @param context context
     * @param appId     appId
     */
    public static void init(@NonNull Application context, long appId) {
        // The context must be assigned first, because setAppKey, setResPackageName and setAppId
        // all use appContext. The key saved here is whatever setAppKey stored before init, and the
        // appId argument is saved only when it is positive.
        XPandTaskAgent.appContext = context;
        // save appKey to sp
        XPandTaskAgent.setAppKey(XPandTaskAgent.appKey);
        // get task center's res package name
        XPandTaskAgent.setResPackageName(context.getPackageName());
        // set app id
        XPandTaskAgent.setAppId(appId);
    }

    /**
     * SDK配置
     *
     * @param debug 是否是测试版本
     */
    public static void config(boolean debug) {
        XPandTaskAgent.setDebug(debug);
    }

    public static void setLog(LogInterface log) {
        XPandLog.setLogInterface(log);
    }

    /**
     * 保存用户 token 与 iid
     * @param token
     * @param iid
     */
    public static void loginByToken(String token, long iid) {
        // Both values go into one editor and are written by a single apply, which runs
        // asynchronously. hasLoginHistory and clearLoginHistory use these same two keys.
        // getAppContext must already be set.
        SharedPreferences sp = getAppContext().getSharedPreferences(XpandConstants.XPAND_TASK, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(XpandConstants.SP_USER_TOKEN, token);
        editor.putLong(XpandConstants.SP_USER_SDK_USR_IID, iid);
        editor.apply();
    }


    public static int getIdByName(@NonNull String resName) {
        // getIdentifier returns 0 when the name is absent from the resource package. The failure
        // is only logged, not thrown, so callers receive 0 and must treat it as "not found".
        final int resId = appContext.getResources().getIdentifier(resName, "id", getResPkgName());
        if (resId == 0) {
            XPandLog.e(new IllegalStateException("You should copy the `ids.xml` to your project!"));
        }
        return resId;
    }

    /**
     * Same lookup as getIdByName, but of type "layout". A missing layout is logged and 0 is
     * returned.
     */
    public static int getLayoutByName(@NonNull String layoutName) {
        final int resId = appContext.getResources().getIdentifier(layoutName, "layout", getResPkgName());
        if (resId == 0) {
            XPandLog.e(new IllegalStateException("You should copy the `Layout/xpand*.xml` to your project!"));
        }
        return resId;
    }

    /**
     * Resolves a "bool" resource. The result is the id of the resource, not its value, and it is 0
     * when the name is missing.
     */
    public static int getBoolByName(@NonNull String boolName) {
        final int resId = appContext.getResources().getIdentifier(boolName, "bool", getResPkgName());
        if (resId == 0) {
            XPandLog.e(new IllegalStateException("You should copy the `ids.xml` to your project!"));
        }
        return resId;
    }

    /**
     * Resolves a "drawable" resource in the same package. A missing drawable is logged and 0 is
     * returned.
     */
    public static int getDrawableByName(@NonNull String drawableName) {
        final int resId = appContext.getResources().getIdentifier(drawableName, "drawable", getResPkgName());
        if (resId == 0) {
            XPandLog.e(new IllegalStateException("You should copy the `attr.xml` to your project!"));
        }
        return resId;
    }


    public static int getXpand_load_more_status() {
        return xpand_load_more_status;
    }

    public static void setXpand_load_more_status(int xpand_load_more_status) {
        XPandTaskAgent.xpand_load_more_status = xpand_load_more_status;
    }

    public static int getXpand_load_more_loading() {
        return xpand_load_more_loading;
    }

    public static void setXpand_load_more_loading(int xpand_load_more_loading) {
        XPandTaskAgent.xpand_load_more_loading = xpand_load_more_loading;
    }

    public static int getXpand_task_refresh() {
        return xpand_task_refresh;
    }

    public static void setXpand_task_refresh(int xpand_task_refresh) {
        XPandTaskAgent.xpand_task_refresh = xpand_task_refresh;
    }

    public static void setIsTablet(int isTablet) {
        XPandTaskAgent.isTablet = isTablet;
    }

    public static int getXpand_tasks() {
        return xpand_tasks;
    }

    public static void setXpand_tasks(int xpand_tasks) {
        XPandTaskAgent.xpand_tasks = xpand_tasks;
    }


    public static int getXpand_line_divider() {
        return xpand_line_divider;
    }

    public static void setXpand_line_divider(int xpand_line_divider) {
        XPandTaskAgent.xpand_line_divider = xpand_line_divider;
    }

    public static int getXpand_ic_pocket() {
        return xpand_ic_pocket;
    }

    public static void setXpand_ic_pocket(int xpand_ic_pocket) {
        XPandTaskAgent.xpand_ic_pocket = xpand_ic_pocket;
    }

    public static void setXpand_fg_tasks(int xpand_fg_tasks) {
        XPandTaskAgent.xpand_fg_tasks = xpand_fg_tasks;
    }
    public static void setXpand_fg_tasks_with_limit(int xpand_fg_tasks_with_limit) {
        XPandTaskAgent.xpand_fg_tasks_with_limit = xpand_fg_tasks_with_limit;
    }

    public static int getXpand_task_tip_bg() {
        return xpand_task_tip_bg;
    }

    public static void setXpand_task_tip_bg(int xpand_task_tip_bg) {
        XPandTaskAgent.xpand_task_tip_bg = xpand_task_tip_bg;
    }

    public static void setXpand_toast(int xpand_toast) {
        XPandTaskAgent.xpand_toast = xpand_toast;
    }

    public static int getXpand_task_done_tip_bg() {
        return xpand_task_done_tip_bg;
    }

    public static void setXpand_task_done_tip_bg(int xpand_task_done_tip_bg) {
        XPandTaskAgent.xpand_task_done_tip_bg = xpand_task_done_tip_bg;
    }

    public static int getXpand_item_footer() {
        return xpand_item_footer;
    }

    public static void setXpand_item_footer(int xpand_item_footer) {
        XPandTaskAgent.xpand_item_footer = xpand_item_footer;
    }

    public static int getXpand_item_normal_task() {
        return xpand_item_normal_task;
    }

    public static void setXpand_item_normal_task(int xpand_item_normal_task) {
        XPandTaskAgent.xpand_item_normal_task = xpand_item_normal_task;
    }

    public static int getXpand_item_normal_task_no_des() {
        return xpand_item_normal_task_no_des;
    }

    public static void setXpand_item_normal_task_no_des(int xpand_item_normal_task_no_des) {
        XPandTaskAgent.xpand_item_normal_task_no_des = xpand_item_normal_task_no_des;
    }

    public static int getXpand_toast() {
        return xpand_toast;
    }

    public static int getXpand_fg_tasks() {
        return xpand_fg_tasks;
    }
    public static int getXpand_fg_tasks_with_limit() {
        return xpand_fg_tasks_with_limit;
    }

    public static int getIsTablet() {
        return isTablet;
    }

    /**
     * The package name must be stored before the lookups, because each getXxxByName reads
     * getResPkgName. In order, this resolves ten view ids, four drawables, six layouts and one
     * bool. Calling it again with another package re-resolves them all and overwrites every
     * earlier id.
     */
    public static void setResPackageName(@NonNull String pkgName) {
        XPandTaskAgent.setResPkgName(pkgName);

        XPandTaskAgent.setXpand_task_icon(getIdByName("xpand_task_icon"));
        XPandTaskAgent.setXpand_task_title(getIdByName("xpand_task_title"));
        XPandTaskAgent.setXpand_task_tip(getIdByName("xpand_task_tip"));
        XPandTaskAgent.setXpand_task_action(getIdByName("xpand_task_action"));
        XPandTaskAgent.setXpand_task_award(getIdByName("xpand_task_award"));
        XPandTaskAgent.setXpand_task_content(getIdByName("xpand_task_content"));
        XPandTaskAgent.setXpand_load_more_status(getIdByName("xpand_load_more_status"));
        XPandTaskAgent.setXpand_load_more_loading(getIdByName("xpand_load_more_loading"));
        XPandTaskAgent.setXpand_task_refresh(getIdByName("xpand_task_refresh"));
        XPandTaskAgent.setXpand_tasks(getIdByName("xpand_tasks"));

        XPandTaskAgent.setXpand_line_divider(getDrawableByName("xpand_line_divider"));
        XPandTaskAgent.setXpand_ic_pocket(getDrawableByName("xpand_ic_pocket"));
        XPandTaskAgent.setXpand_task_tip_bg(getDrawableByName("xpand_task_tip_bg"));
        XPandTaskAgent.setXpand_task_done_tip_bg(getDrawableByName("xpand_task_done_tip_bg"));

        XPandTaskAgent.setXpand_item_footer(getLayoutByName("xpand_item_footer"));
        XPandTaskAgent.setXpand_item_normal_task(getLayoutByName("xpand_item_normal_task"));
        XPandTaskAgent.setXpand_item_normal_task_no_des(getLayoutByName("xpand_item_normal_task_no_des"));
        XPandTaskAgent.setXpand_toast(getLayoutByName("xpand_toast"));
        XPandTaskAgent.setXpand_fg_tasks(getLayoutByName("xpand_fg_tasks"));
        XPandTaskAgent.setXpand_fg_tasks_with_limit(getLayoutByName("xpand_fg_tasks_with_limit"));

        XPandTaskAgent.setIsTablet(getBoolByName("isTablet"));
    }

    /**
     * 获得服务器时间
     *
     * @return Long serverTime
     */
    public static Long getServerTime() {
        return serverTime;
    }

    /**
     * 设置服务器时间
     *
     * @param serverTime Long serverTime
     */
    public static void setServerTime(Long serverTime) {
        XPandTaskAgent.serverTime = serverTime;
    }

    /**
     * 获取本地请求值
     *
     * @return Long lastGetTime
     */
    public static Long getLastGetTime() {
        return lastGetTime;
    }

    /**
     * 设置本地请求值
     *
     * @param lastGetTime Long lastGetTime
     */
    public static void setLastGetTime(Long lastGetTime) {
        XPandTaskAgent.lastGetTime = lastGetTime;
    }

    /**
     * 存在未授予的权限时发起请求并返回 false, 否则返回 true
     */
    public static Boolean requestPermissions(Activity activity) {
        // Permissions checked on every call. The list is rebuilt each time, so nothing is kept
        // between requests.
        final String[] STORE_PERMISSIONS = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,
        };
        List<String> list = new ArrayList<>();
        Collections.addAll(list, STORE_PERMISSIONS);

        // READ_EXTERNAL_STORAGE is a platform constant only from API 16 onward, so it is added
        // only on those versions.
        if (Build.VERSION.SDK_INT >= 16) {
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // Only permissions not yet granted are collected. For example, if only location is denied,
        // just the two location permissions are requested.
        List<String> needRequest = new ArrayList<>();
        for (String s : list) {
            int permission = ActivityCompat.checkSelfPermission(activity, s);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(s);
            }
        }
        if (needRequest.size() > 0) {
            // Request code 200 is what the activity's onRequestPermissionsResult receives. The
            // false return means a request is now pending and its outcome arrives asynchronously,
            // not that the user refused.
            ActivityCompat.requestPermissions(activity, needRequest.toArray(new String[needRequest.size()]), 200);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the authority passed to setFileProviderAuth when one was set; otherwise it is built
     * from the resource package name. For example, "com.example.app" gives
     * "com.ixtario.com.example.app.fileprovider". The provider authority declared in the manifest
     * must match this string.
     */
    public static String getFileProviderAuth() {
        if (!Util.isEmpty(fileProviderAuth)) {
            return fileProviderAuth;
        }
        return "com.ixtario." + getResPkgName() + ".fileprovider";
    }

    public static void setFileProviderAuth(String fileProviderAuth) {
        XPandTaskAgent.fileProviderAuth = fileProviderAuth;
    }

    /**
     * 判断是否有登录记录
     *
     * @return true 存在登录记录
     */
    public static boolean hasLoginHistory() {
        // Without a context the preferences cannot be read, so this reports no history.
        if (appContext == null) {
            return false;
        }
        String userToken = SpUtil.instance(XpandConstants.XPAND_TASK).getData(XPandTaskAgent.getAppContext(), XpandConstants.SP_USER_TOKEN, "");
        Long userIid = SpUtil.instance(XpandConstants.XPAND_TASK).getData(XPandTaskAgent.getAppContext(), XpandConstants.SP_USER_SDK_USR_IID, (long) 0);
        // A login needs both a non-empty token and a non-zero iid. The reads default to an empty
        // token and to 0, so a missing key on either side gives false.
        if (Util.isEmpty(userToken) || userIid == 0) {
            return false;
        }
        return true;
    }

    /**
     * 清除登录纪录
     */
    public static void clearLoginHistory() {
        // Removes the same two keys that loginByToken writes, so hasLoginHistory returns false
        // afterwards. With no context set, this does nothing.
        if (appContext == null) {
            return;
        }
        SpUtil.instance(XpandConstants.XPAND_TASK).removeKey(XPandTaskAgent.getAppContext(), XpandConstants.SP_USER_TOKEN);
        SpUtil.instance(XpandConstants.XPAND_TASK).removeKey(XPandTaskAgent.getAppContext(), XpandConstants.SP_USER_SDK_USR_IID);
    }

    /**
     * Switches the API endpoint through ApiBuilder. It does not update the useTestServer field, so
     * isUseTestServer keeps returning whatever setUseTestServer last stored.
     */
    public static void useTestServer() {
        ApiBuilder.useTest();
    }

}

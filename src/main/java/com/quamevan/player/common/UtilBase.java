/*
 * Holds process-wide static state that the setters must fill before use: the app context, package
 * name, version, debug flag, two callbacks and an activity class per screen. Many helpers read
 * appContext directly, so setAppContext has to come first. Package-name checks pick the build
 * variant, while preferences back the audit state and the first-start flag. Screens open through
 * startActivity, which adds extras and the new-task flag as needed, and each Retrofit service is
 * made from one of the client's shared instances.
 */
package com.quamevan.player.common;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.quamevan.player.BaseApplicationInterface;
import com.quamevan.player.activity.BaseActivity;
import com.quamevan.player.common.api.retrofit.RetrofitClient;
import com.quamevan.player.common.api.retrofit.RetrofitService;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * App-wide state that the application class sets at start (context, package, version, the
 * activity classes of each screen) and the helpers every screen reads from it.
 */
public class UtilBase {

    /**
     * Null until setAppContext; getImei skips its lookup while it is null.
     */
    private static Context appContext;
    public static String packageName;
    /**
     * Forms part of the version preferences file name, so it must be set before isFirstStart first
     * runs.
     */
    private static Integer versionCode;
    public static String versionName;
    private static boolean debug;
    /**
     * Null until the first isFirstStart call, then the answer kept for the rest of the process.
     */
    private static Boolean firstStart;
    /**
     * Kept only once a non-null IMEI is read; while it is null, getImei tries again on each call.
     */
    private static String imei;
    /**
     * lastStep holds what currentStep held before the latest setCurrentStep.
     */
    private static String lastStep, currentStep;
    /**
     * Handed out as this same map object, so a change made by one caller shows to every later
     * reader.
     */
    private static final Map<String, String> deviceInfo = new HashMap<>();
    private static BaseApplicationInterface applicationInterface;
    private static BaseActivity.BaseInteractive showChannelDetailInteractive;

    /**
     * Each stays null until the application sets it, and its getter returns it as is.
     */
    private static Class<?> playActivityClass, purePlayerActivityClass, auditActivityClass, webActivityClass,
            downloadHistoryActivityClass, playHistoryActivityClass, searchByKeywordsActivityClass,
            videoCacheActivityClass, aboutActivityClass, disclaimerActivityClass, settingsActivityClass,
            appActivityClass, channelDetailActivityClass, homeActivityClass, myFavoriteActivityClass,
            filterActivityClass, clinkActivityClass, downloadFilmSeriesClass, discoveryDetailActivity,
            myUpdateActivityClass, updateActivityClass, channelDisDetailActivityClass;

    public static Context getAppContext() { return appContext; }
    public static void setAppContext(Context context) { appContext = context; }

    public static String getPackageName() { return packageName; }
    public static void setPackageName(String name) { packageName = name; }
    public static Integer getVersionCode() { return versionCode; }
    public static void setVersionCode(Integer code) { versionCode = code; }
    public static String getVersionName() { return versionName; }
    public static void setVersionName(String name) { versionName = name; }

    public static boolean isDebug() { return debug; }
    public static void setIsDebug(boolean isDebug) { debug = isDebug; }

    /** The audit build is the one under the audit brand's package, com.welnolio.player. */
    public static boolean isAuditVersion() { return packageName != null && packageName.startsWith("com.welnolio."); }

    /** An audit build whose last audit answer did not allow play. */
    public static boolean isAuditState() {
        // The default false counts as no answer: an audit build with nothing stored is in audit
        // state, and only a stored true ends it.
        return isAuditVersion() && !SharedPreferencesUtil.instance("AuditState").getData(appContext, "AuditState", false);
    }

    /**
     * Suffix or substring tests on the package name; a null name gives false for all three.
     */
    public static boolean isTVPackage() { return packageName != null && packageName.endsWith(".tv"); }
    public static boolean isHDPackage() { return packageName != null && packageName.endsWith(".hd"); }
    public static boolean isSoPackage() { return packageName != null && packageName.contains("soso"); }

    /** True in every call of the process whose start found FIRST_LAUNCH unwritten for this version. */
    public static synchronized boolean isFirstStart() {
        // Reads the flag, then writes false at once: this process keeps the cached true, a later
        // process of the same version reads false, and a new version code opens a fresh file where
        // the default true applies again.
        if (firstStart == null) {
            firstStart = SharedPreferencesUtil.getVersionSharedPreferences(appContext).getBoolean("FIRST_LAUNCH", true);
            SharedPreferencesUtil.getVersionSharedPreferences(appContext).edit().putBoolean("FIRST_LAUNCH", false).apply();
        }
        return firstStart;
    }

    public static String getAppName() { return TextUtil.getString(R.string.app_name); }

    public static String getMetaData(Context context, String key) {
        // Null when the package info can't be found, there is no meta-data bundle or the key is
        // absent; a number stored as meta-data comes back as its text.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getChannel(Context context) {
        String channel = getMetaData(context, "CHANNEL_NAME");
        // A missing CHANNEL_NAME gives "" rather than null.
        return channel == null ? "" : channel;
    }

    /** The IMEI when the phone permission is granted, else null; read once. */
    public static String getImei() {
        // Needs both the context and a granted READ_PHONE_STATE; without them it returns the
        // cached value, which may be null.
        if (imei == null && appContext != null && ContextCompat.checkSelfPermission(appContext,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                imei = GetSystemInfoUtil.Companion.getStandardImei(appContext);
            } catch (RuntimeException e) {
                LogUtil.e(e);
            }
        }
        return imei;
    }

    public static Long getTotalMem() {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // -1 stands for no ActivityManager; otherwise totalMem is the device's total memory in
        // bytes.
        if (am == null) return -1L;
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    public static void detectDeviceInfo() {
        // A missing IMEI is stored as "", so every value in the map is text.
        deviceInfo.put("imei", getImei() == null ? "" : getImei());
        deviceInfo.put("model", Build.MODEL);
        deviceInfo.put("brand", Build.BRAND);
        deviceInfo.put("os_version", Build.VERSION.RELEASE);
        deviceInfo.put("channel", getChannel(appContext));
    }

    public static Map<String, String> getDeviceInfo(Context context) {
        // Fills the map on the first call only; after that it is not refreshed here, and only a
        // direct detectDeviceInfo call overwrites the entries. The context is not used.
        if (deviceInfo.isEmpty()) detectDeviceInfo();
        return deviceInfo;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return FileFunction.isAppInstalled(context, packageName);
    }

    /** The start steps that LogUtil.logStepCost names: the one before and the latest. */
    public static String getLastStep() { return lastStep; }
    public static String getCurrentStep() { return currentStep; }
    /**
     * Shifts currentStep into lastStep: after steps "a" then "b", lastStep is "a" and currentStep
     * is "b".
     */
    static void setCurrentStep(String step) { lastStep = currentStep; currentStep = step; }

    /** The app's own files dir, ending in a separator. */
    public static String getFilesDir() { return appContext.getFilesDir().getAbsolutePath() + File.separator; }

    /** Size of the Glide thumbnail request relative to the full image. */
    public static float getThumbnailRate() { return 0.1f; }

    public static void installApkByIntent(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file Uri with the APK MIME type asks the system's package installer to open the file.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // Needed because appContext is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    public static RetrofitService getSService() {
        // Each call makes a new service proxy; the three getters differ only in which shared
        // Retrofit instance they use.
        return RetrofitClient.Companion.getSRetInstance().create(RetrofitService.class);
    }

    public static RetrofitService getTJService() {
        return RetrofitClient.Companion.getTJRetInstance().create(RetrofitService.class);
    }

    public static RetrofitService getTJSearchService() {
        return RetrofitClient.Companion.getTJSearchRetInstance().create(RetrofitService.class);
    }

    public static void startActivity(Context context, Class<?> cls) {
        // No extras, and the new-task flag only when the context is not an activity.
        startActivity(context, cls, null, false);
    }

    /** newTask: start in a new task, as from a context that is no activity (which must). */
    public static void startActivity(Context context, Class<?> cls, Bundle bundle, boolean newTask) {
        Intent intent = new Intent(context, cls);
        // Extras are copied only when a bundle is given.
        if (bundle != null) intent.putExtras(bundle);
        // A service or application context gets the flag even with newTask false, since Android
        // needs a new task to start an activity from outside one.
        if (newTask || !(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Posts the event sticky, so the started screen receives it when it registers. */
    public static void startActivityWithStickyEvent(Context context, Object event, Class<?> cls, Bundle bundle, boolean newTask) {
        // EventBus keeps the latest sticky event of each type until removed, so later subscribers
        // for that type receive it as well.
        EventBus.getDefault().postSticky(event);
        startActivity(context, cls, bundle, newTask);
    }

    /**
     * Null until the application sets them; this code does not check them before handing them out.
     */
    public static BaseApplicationInterface getApplicationInterface() { return applicationInterface; }
    public static void setApplicationInterface(BaseApplicationInterface i) { applicationInterface = i; }
    public static BaseActivity.BaseInteractive getShowChannelDetailInteractive() { return showChannelDetailInteractive; }
    public static void setShowChannelDetailInteractive(BaseActivity.BaseInteractive i) { showChannelDetailInteractive = i; }

    public static Class<?> getPlayActivityClass() { return playActivityClass; }
    public static void setPlayActivityClass(Class<?> c) { playActivityClass = c; }
    public static Class<?> getPurePlayerActivityClass() { return purePlayerActivityClass; }
    public static void setPurePlayerActivityClass(Class<?> c) { purePlayerActivityClass = c; }
    public static Class<?> getAuditActivityClass() { return auditActivityClass; }
    public static void setAuditActivityClass(Class<?> c) { auditActivityClass = c; }
    public static Class<?> getWebActivityClass() { return webActivityClass; }
    public static void setWebActivityClass(Class<?> c) { webActivityClass = c; }
    public static Class<?> getDownloadHistoryActivityClass() { return downloadHistoryActivityClass; }
    public static void setDownloadHistoryActivityClass(Class<?> c) { downloadHistoryActivityClass = c; }
    public static Class<?> getPlayHistoryActivityClass() { return playHistoryActivityClass; }
    public static void setPlayHistoryActivityClass(Class<?> c) { playHistoryActivityClass = c; }
    public static Class<?> getSearchByKeywordsActivityClass() { return searchByKeywordsActivityClass; }
    public static void setSearchByKeywordsActivityClass(Class<?> c) { searchByKeywordsActivityClass = c; }
    public static Class<?> getVideoCacheActivityClass() { return videoCacheActivityClass; }
    public static void setVideoCacheActivityClass(Class<?> c) { videoCacheActivityClass = c; }
    public static Class<?> getAboutActivityClass() { return aboutActivityClass; }
    public static void setAboutActivityClass(Class<?> c) { aboutActivityClass = c; }
    public static Class<?> getDisclaimerActivityClass() { return disclaimerActivityClass; }
    public static void setDisclaimerActivityClass(Class<?> c) { disclaimerActivityClass = c; }
    public static Class<?> getSettingsActivityClass() { return settingsActivityClass; }
    public static void setSettingsActivityClass(Class<?> c) { settingsActivityClass = c; }
    public static Class<?> getAppActivityClass() { return appActivityClass; }
    public static void setAppActivityClass(Class<?> c) { appActivityClass = c; }
    public static Class<?> getChannelDetailActivityClass() { return channelDetailActivityClass; }
    public static void setChannelDetailActivityClass(Class<?> c) { channelDetailActivityClass = c; }
    public static Class<?> getHomeActivityClass() { return homeActivityClass; }
    public static void setHomeActivityClass(Class<?> c) { homeActivityClass = c; }
    public static Class<?> getMyFavoriteActivityClass() { return myFavoriteActivityClass; }
    public static void setMyFavoriteActivityClass(Class<?> c) { myFavoriteActivityClass = c; }
    public static Class<?> getFilterActivityClass() { return filterActivityClass; }
    public static void setFilterActivityClass(Class<?> c) { filterActivityClass = c; }
    public static Class<?> getClinkActivityClass() { return clinkActivityClass; }
    public static void setClinkActivityClass(Class<?> c) { clinkActivityClass = c; }
    public static Class<?> getDownloadFilmSeriesClass() { return downloadFilmSeriesClass; }
    public static void setDownloadFilmSeriesClass(Class<?> c) { downloadFilmSeriesClass = c; }
    public static Class<?> getDiscoveryDetailActivity() { return discoveryDetailActivity; }
    public static void setDiscoveryDetailActivity(Class<?> c) { discoveryDetailActivity = c; }
    public static Class<?> getMyUpdateActivityClass() { return myUpdateActivityClass; }
    public static void setMyUpdateActivityClass(Class<?> c) { myUpdateActivityClass = c; }
    public static Class<?> getUpdateActivityClass() { return updateActivityClass; }
    public static void setUpdateActivityClass(Class<?> c) { updateActivityClass = c; }
    public static Class<?> getChannelDisDetailActivityClass() { return channelDisDetailActivityClass; }
    public static void setChannelDisDetailActivityClass(Class<?> c) { channelDisDetailActivityClass = c; }
    /** The "me" screen: the home activity holds the "me" tab. */
    public static Class<?> getMyActivityClass() { return homeActivityClass; }
}

/*
 * Holds one report's worth of device, version and result fields set by callers, builds and sends
 * the recommended-app install funnel report, and times named scripts with System.nanoTime.
 * getInstance gives each caller a fresh object, so none of this state is shared between sessions.
 * The report merges fixed app fields, channel, version and device info into one parameter map
 * before handing it to HttpDataClient.
 */
package com.quamevan.player.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quamevan.player.app.RecAppInfo;
import com.quamevan.player.common.AppUrls;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;

import java.util.HashMap;
import java.util.Map;

public class StatisticSession {

    private long startTime;// 统计开始时间
    private long endTime;// 统计结束时间

    private String imei = null; // 本机IMEI
    private String modelId = null; // 本机机型
    private String androidVersion = null; // 本机安卓版本


    private String errorCode = null;


    private String result = null;
    private String deviceId = null;
    private String brand = null;// 设备厂商
    private String manufacturer = null; //设备生产商

    private String succeedScriptName = null;

    private final String starttime = "starttime"; // 开始时间
    private final String endtime = "endtime";


    private Map<String, String> scriptInfoCacheMap = new HashMap<String, String>();

    /**
     * Script name mapped to its nanoTime start; once onScriptEnd runs, the same entry holds the
     * elapsed nanoseconds instead.
     */
    private Map<String, Long> scriptDurationCacheMap = new HashMap<String, Long>();

    private Map<String, String> otherParams = new HashMap<String, String>();



    /**
     * Not a singleton: each call returns a new, empty session.
     */
    public static StatisticSession getInstance() {
        return new StatisticSession();
    }


    /**
     * 获取成功执行的脚本名字
     */
    public String getSucceedScriptName() {
        return succeedScriptName;
    }

    /**
     * 设置成功执行的脚本名字
     */
    public void setSucceedScriptName(String name) {
        succeedScriptName = name;
    }

    /**
     * Reads the same modelId field as getModle, so both names are aliases.
     */
    public String getModel() {
        return modelId;
    }

    public void setModel(String model) {
        this.modelId = model;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * Alias of getModel and setModel over modelId.
     */
    public String getModle() {
        return modelId;
    }

    public void setModle(String modle) {
        this.modelId = modle;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }


    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }


    /**
     * 记录推荐app的安装漏斗数据
     */
    public void sendRecommendAppInstallReport(Context context, final RecAppInfo app, final int downloadResult, final int installResult, int startResult) {
        Map<String, Object> param = new HashMap<String, Object>();

        // Falls back to channel id "1000" when initChannel returns an empty id, such as for a
        // channel string like "_x".
        String channel = StatisticUtil.initChannel(context);
        if(TextUtil.isEmpty(channel))
            channel = "1000";

        param.put("app_packagename", app.pname);
        param.put("app_name", app.name);
        param.put("app_version", app.ver_name);

        // The three funnel steps are sent as the integer codes passed in, unchanged.
        param.put("downloadresult", downloadResult);
        param.put("installresult", installResult);
        param.put("startresult", startResult);

        param.put("client_name", UtilBase.getAppName());
        param.put("iPlatformId", channel);

        // Sent as "versionName_versionCode", for example "2.3.0_230", or as an empty string if the
        // package lookup fails.
        param.put("vPVersion", getVersion());
        param.put("vMemo", "");

        // Device info is merged last, so any key it shares with the fields above replaces their
        // value.
        fillDeviceInfo(context, param);

        HttpDataClient.report(AppUrls.appInstallReport(), "1", param);
    }


    /**
     * Looks up this app's own package and returns versionName and versionCode joined by an
     * underscore; it returns "" when the package is not found.
     */
    public String getVersion() {
        PackageManager manager = UtilBase.getAppContext().getPackageManager();
        Map<String, String> info = getVersionMap();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(UtilBase.getAppContext().getPackageName(), 0);
            info.put("version_code", String.valueOf(packageInfo.versionCode));
            info.put("version_name", packageInfo.versionName);
            return packageInfo.versionName + "_" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }


    /**
     * Returns version_code and version_name for this app, or an empty map if the package cannot be
     * found.
     */
    public Map<String, String> getVersionMap() {
        PackageManager manager = UtilBase.getAppContext().getPackageManager();
        Map<String, String> info = new HashMap<String, String>();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(UtilBase.getAppContext().getPackageName(), 0);
            info.put("version_code", String.valueOf(packageInfo.versionCode));
            info.put("version_name", packageInfo.versionName);
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            return new HashMap<String, String>();
        }
    }


    public static void fillDeviceInfo(Context context, Map<String, Object> param) {
        param.putAll(UtilBase.getDeviceInfo(context));
    }

    /**
     * 脚本开始
     */
    public void onScriptBegin(String name) {
        // nanoTime is monotonic, so durations are unaffected by wall-clock changes. Calling this
        // again for the same name restarts its timing.
        long current = System.nanoTime();
        scriptDurationCacheMap.put(name, current);
    }


    /**
     * Does nothing for a name that was never begun; otherwise it replaces the stored start with
     * the elapsed nanoseconds.
     */
    public void onScriptEnd(String name) {
        if (scriptDurationCacheMap.containsKey(name)) {
            long startTime = scriptDurationCacheMap.get(name);
            long duration = System.nanoTime() - startTime;
            scriptDurationCacheMap.put(name, duration);
        }
    }

}

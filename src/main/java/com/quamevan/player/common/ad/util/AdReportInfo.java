/*
 * Records one ad display's timings and outcome for reporting. Times passed to the duration setters
 * are turned into offsets from showTime, which the constructor sets to the current time. getMap
 * flattens the fields into a map with snake_case keys, leaving showTime out.
 */
package com.quamevan.player.common.ad.util;

import java.util.Map;
import java.util.TreeMap;

public class AdReportInfo {
    private String adSdkName;
    private int adSdkAppCode;

    private String adSdkVer;

    private int adLocation;

    private int adType;

    /**
     * -1 marks a duration never set, and getMap reports it unchanged.
     */
    private long adRequestDuration = -1;

    private long adStartDuration = -1;

    private long adDuration = -1;

    private int adResult = -1;

    private String adFailedMsg;

    /**
     * Starts at 0 and only grows through addAdTapTimes.
     */
    private int adTapTimes = 0;

    private int adPluginCode;

    private String clientPkgName;

    private int clientAppCode;

    private String clientVer;

    private long showTime;

    public AdReportInfo() {
        setShowTime(System.currentTimeMillis());
    }

    /**
     * TreeMap orders keys alphabetically, so the output order differs from the order of these
     * puts; null values such as an unset adFailedMsg are kept.
     */
    public Map<String, Object> getMap() {
        Map<String, Object> map = new TreeMap<>();
        map.put("ad_sdk_name", getAdSdkName());
        map.put("ad_sdk_appcode", getAdSdkAppCode());
        map.put("ad_sdk_ver", getAdSdkVer());
        map.put("ad_location", getAdLocation());
        map.put("ad_type", getAdType());
        map.put("ad_reques_duration", getAdRequestDuration());
        map.put("ad_start_duration", getAdStartDuration());
        map.put("ad_duration", getAdDuration());
        map.put("ad_result", getAdResult());
        map.put("ad_failed_msg", getAdFailedMsg());
        map.put("ad_tap_times", getAdTapTimes());
        map.put("ad_plugin_code", getAdPluginCode());
        map.put("client_pkgname", getClientPkgName());
        map.put("client_appcode", getClientAppCode());
        map.put("client_ver", getClientVer());
        return map;
    }

    public String getAdSdkName() {
        return adSdkName;
    }

    public void setAdSdkName(String adSdkName) {
        this.adSdkName = adSdkName;
    }

    public int getAdSdkAppCode() {
        return adSdkAppCode;
    }

    public void setAdSdkAppCode(int adSdkAppCode) {
        this.adSdkAppCode = adSdkAppCode;
    }

    public String getAdSdkVer() {
        return adSdkVer;
    }

    public void setAdSdkVer(String adSdkVer) {
        this.adSdkVer = adSdkVer;
    }

    public int getAdLocation() {
        return adLocation;
    }

    public void setAdLocation(int adLocation) {
        this.adLocation = adLocation;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public long getAdRequestDuration() {
        return adRequestDuration;
    }

    /**
     * Takes an absolute time, not a duration: shown at 1000 and requested at 1300 stores 300.
     * Later changes to showTime do not recompute it.
     */
    public void setAdRequestDuration(long adRequestTime) {
        this.adRequestDuration = adRequestTime - getShowTime();
    }

    public long getAdStartDuration() {
        return adStartDuration;
    }

    public void setAdStartDuration(long adStartTime) {
        this.adStartDuration = adStartTime - showTime;
    }

    public long getAdDuration() {
        return adDuration;
    }

    /**
     * Measures from ad start to end: with showTime 1000, a start duration of 500 and an end of
     * 5000 it stores 5000 - 500 - 1000 = 3500. Call setAdStartDuration first; a start duration of
     * exactly 0 makes the result 0.
     */
    public void setAdDuration(long adEndTime) {
        this.adDuration = getAdStartDuration() == 0
                ? 0 :
                adEndTime - getAdStartDuration() - showTime;
    }

    public int getAdResult() {
        return adResult;
    }

    public void setAdResult(int adResult) {
        this.adResult = adResult;
    }

    public String getAdFailedMsg() {
        return adFailedMsg;
    }

    public void setAdFailedMsg(String adFailedMsg) {
        this.adFailedMsg = adFailedMsg;
    }

    public int getAdTapTimes() {
        return adTapTimes;
    }

    /**
     * Adds to the running count rather than replacing it, so two calls with 1 give 2.
     */
    public void addAdTapTimes(int adTapTimes) {
        this.adTapTimes += adTapTimes;
    }

    public int getAdPluginCode() {
        return adPluginCode;
    }

    public void setAdPluginCode(int adPluginCode) {
        this.adPluginCode = adPluginCode;
    }

    public String getClientPkgName() {
        return clientPkgName;
    }

    public void setClientPkgName(String clientPkgName) {
        this.clientPkgName = clientPkgName;
    }

    public int getClientAppCode() {
        return clientAppCode;
    }

    public void setClientAppCode(int clientAppCode) {
        this.clientAppCode = clientAppCode;
    }

    public String getClientVer() {
        return clientVer;
    }

    public void setClientVer(String clientVer) {
        this.clientVer = clientVer;
    }

    public long getShowTime() {
        return showTime;
    }

    /**
     * Durations already stored keep their old base, so change this before any duration setter.
     */
    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

}

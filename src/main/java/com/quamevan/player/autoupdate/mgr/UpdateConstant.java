/*
 * Holds bundle key names, the result codes returned by AutoUpdateManager.checkIsNewVersion, and
 * builders for the version-check URLs.
 */
package com.quamevan.player.autoupdate.mgr;

import com.quamevan.player.common.api.retrofit.RetrofitApi;

public class UpdateConstant {
    /**
     * 服务器上最新版本的code
     */
    public static final String BUNDLE_NAME_VERSION = "version";
    /**
     * 是否是强制更新
     */
    public static final String BUNDLE_NAME_FORCE = "force";
    /**
     * 服务器上更新的提示信息
     */
    public static final String BUNDLE_NAME_TIPS = "tips";
    public static final int CHECK_UPDATE_NEWVERSION = 0;
    public static final int CHECK_UPDATE_ALREADYNEWVERSION = 1;
    public static final int CHECK_UPDATE_NETWORKERROR = 2;
    public static final int CHECK_UPDATE_PARSEJSONERROR = 3;
    /**
     * Unknown error is 9 rather than the next number, so callers compare against these constants
     * rather than ranges.
     */
    public static final int CHECK_UPDATE_UNKNOWERROR = 9;
    /**
     * Mutable and read each time a URL is built, so a change affects every later URL.
     */
    public static String PRODUCTID = "wmplayer_mobile";

    /**
     * Reads the base domain from RetrofitApi on each call; getCheckUrl appends the channel
     * parameter.
     */
    public static String getUpdateUrl() {
        return "https://recommend." + RetrofitApi.INSTANCE.getBaseDomain() + "/gsbtools/get_version?from=ss&productid="
                + PRODUCTID + "&platform=android";
    }

    /**
     * Same as getUpdateUrl, but with a fixed channel parameter already appended.
     */
    public static String getMobileRecUrl() {
        String ret = "https://recommend." + RetrofitApi.INSTANCE.getBaseDomain() + "/gsbtools/get_version?from=ss&productid="
                + PRODUCTID
                + "&platform=android&channel=1048";
        return ret;
    }
}

/*
 * Reads device details (IMEI, user agent, SIM operator, connection type, installed package names)
 * and starts the apps that tasks point to, by deep link or as a WeChat mini program. Every method
 * is static and no state is kept between calls.
 */
package com.ixtario.task.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class Util {

    /**
     * The SIM's operator; its ordinal is sent as the task request's isptype.
     */
    public enum TelComOperator {
        UNKNOWN, CHINA_MOBILE, CHINA_UNICOM, CHINA_TELECOM
    }

    /**
     * The active network; its ordinal is sent as the task request's connect.
     */
    public enum ConnType {
        NONE, WIFI, MOBILE, OTHER
    }

    /**
     * null and the empty string both count as empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String getImei(Context context) {
        return SysInfoUtil.getStandardImei(context);
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    /**
     * Read from the SIM's MCC+MNC.
     */
    public static TelComOperator getTelComOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        // No telephony service, or an empty operator string as when there is no SIM, gives
        // UNKNOWN.
        if (isEmpty(operator)) {
            return TelComOperator.UNKNOWN;
        }
        // Matches the whole string exactly; any code not listed gives UNKNOWN, whose ordinal 0 is
        // what the request then carries.
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return TelComOperator.CHINA_MOBILE;
            case "46001":
            case "46006":
            case "46009":
                return TelComOperator.CHINA_UNICOM;
            case "46003":
            case "46005":
            case "46011":
                return TelComOperator.CHINA_TELECOM;
            default:
                return TelComOperator.UNKNOWN;
        }
    }

    public static ConnType getConnType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one not connected yet, gives NONE, ordinal 0.
        if (info == null || !info.isConnected()) {
            return ConnType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return ConnType.WIFI;
        }
        // Any type besides Wi-Fi and mobile gives OTHER.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? ConnType.MOBILE : ConnType.OTHER;
    }

    public static List<String> getInstalledPackages(Context context) {
        List<String> packages = new ArrayList<>();
        // Flags 0 asks only for basic info; the list keeps the package names in the order the
        // package manager returns them.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            packages.add(info.packageName);
        }
        return packages;
    }

    /**
     * Opens the deep link in the app that handles it; false when no app does.
     */
    public static boolean openApp(Context context, String deeplink) {
        if (isEmpty(deeplink)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
        // The new-task flag lets a non-Activity context start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When nothing resolves, returning false avoids the ActivityNotFoundException that
        // startActivity would throw.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // An unknown package throws NameNotFoundException, which is read as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Launches the WeChat mini-program userName at path; extData comes back in WeChat's answer.
     */
    public static void openWeiXinSApp(Context context, String extData, String appId, String userName, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.extData = extData;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        // The API object is created with appId on every launch; whether sendReq succeeded is not
        // checked.
        WXAPIFactory.createWXAPI(context, appId).sendReq(req);
    }
}

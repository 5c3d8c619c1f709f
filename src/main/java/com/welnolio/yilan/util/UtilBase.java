/*
 * Reads device identifiers once and caches them in static fields, so later calls return the first
 * value found. The three IMEI readers share the imei cache and differ only in how they treat a
 * missing phone-state permission. getMac fills its own cache from the Wi-Fi service. System
 * lookups go through YilanHelper.appContext, which must be set before these methods run.
 */
package com.welnolio.yilan.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.welnolio.yilan.YilanHelper;

import org.jetbrains.annotations.NotNull;

public class UtilBase {
    /**
     * Stays null until a read succeeds, so a refused or failed read is retried on the next call.
     */
    private static String imei;

    private static String macAddress;

    // 读取IMEI，没有权限时不申请
    public static String getImeiNotReqPermission(@Nullable Context context) {
        if (imei!=null)return imei;
        if (context == null)return imei;
        // From API 23 the phone-state permission is checked at run time and the id of slot 0 is
        // read; older versions read the single id without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                if (imei == null) {
                    imei = ((TelephonyManager) YilanHelper.appContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(0);
                }
            }

        } else {
            imei = ((TelephonyManager) YilanHelper.appContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }

        return imei;
    }

    // 读取IMEI，没有权限时申请权限
    public static String getImei(@Nullable Activity activity) {
        if (imei!=null)return imei;
        if (activity == null)return imei;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                if (imei == null) {
                    imei = ((TelephonyManager) YilanHelper.appContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(0);
                }
            } else {
                if (activity != null) {
                    // Uses request code 2000. The answer goes to the activity's permission
                    // callback while this call still returns null, so the IMEI has to be read
                    // again after the grant.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 2000);
                }
            }
        } else {
            imei = ((TelephonyManager) YilanHelper.appContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }

        return imei;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static String getImeiIfHasPermission(Activity activity) {
        // Never prompts; without permission it returns whatever is cached, possibly null.
        if (ActivityCompat.checkSelfPermission(YilanHelper.appContext, android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            if (imei == null) {
                imei = ((TelephonyManager) YilanHelper.appContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(0);
            }
        }

        return imei;
    }

    @NotNull
    public static String getMac() {

        // The first value read, whatever it is, is kept for the rest of the process.
        if (macAddress == null) {
            Context context = YilanHelper.appContext.getApplicationContext();
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            macAddress = wifi.getConnectionInfo().getMacAddress();
        }

        return macAddress;
    }
}

/*
 * Resolves the device's Wi-Fi MAC address as a colon-separated string by choosing one of three
 * lookups by SDK level. The lookups are the WifiManager connection info, the wlan0 sysfs address
 * file, and the wlan0 entry of the Java network interface list. On failure most paths return the
 * fixed fallback address. Some paths return null or an empty string instead.
 */
package com.ixtario.task.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MacResolver {

    private static String mac;

    public static String getMacAddress(Context context) {
        // A non-null cached value short-circuits every lookup below.
        if (mac != null) {
            return mac;
        } else {
            // This initial value is overwritten in every case, because the three SDK ranges below
            // (under 23, 23, 24 and above) together cover all levels.
            String macAddress = "02:00:00:00:00:00";
            // Below API 23 the address comes from WifiManager, from 23 up to 24 (exclusive) from
            // sysfs, and from 24 up from the network interface list.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                macAddress = getMacDefault(context);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < 24) {
                macAddress = getMacFromFile();
            } else if (Build.VERSION.SDK_INT >= 24) {
                macAddress = getMacFromHardware();
            }
            return macAddress;
        }
    }


    private static String getMacFromFile() {
        String mac = "02:00:00:00:00:00";
        // Try-with-resources closes the reader. Only the first line is kept, in whatever letter
        // case the file uses. If the file is empty, readLine gives null and the method returns
        // null.
        try (BufferedReader reader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")))) {
            mac = reader.readLine();
        } catch (IOException e) {
            // When the file is missing or unreadable, the fallback address assigned above is
            // returned.
            e.printStackTrace();
        }
        return mac;
    }

    private static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 (any case) is used. If no such interface exists,
                // the loop ends and the fallback address is returned.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                // An interface without a hardware address yields an empty string rather than the
                // fallback address.
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, with negative bytes
                    // formatted unsigned. For example, bytes 0x02 and 0xAB give "02:AB:".
                    res1.append(String.format("%02X:", b));
                }
                if (res1.length() > 0) {
                    // Drops the trailing colon, so "02:AB:" becomes "02:AB". The length check
                    // keeps a zero-length address as "".
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            // Any failure, including a SocketException or a null enumeration, falls through to the
            // fallback address.
            ex.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    private static String getMacDefault(Context context) {
        // A null context or a missing Wi-Fi service both return the fallback address.
        if (context == null) {
            return "02:00:00:00:00:00";
        }
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (null == wifiMgr) {
            return "02:00:00:00:00:00";
        }
        WifiInfo wifiInfo = null;
        try {
            // Exceptions from getConnectionInfo are swallowed and leave wifiInfo null, so the
            // method returns null rather than the fallback.
            wifiInfo = wifiMgr.getConnectionInfo();
        } catch (Exception e) {
        }
        if (null == wifiInfo) {
            return null;
        }
        String mac = wifiInfo.getMacAddress();
        if (!TextUtils.isEmpty(mac)) {
            // Locale.ENGLISH keeps the uppercasing independent of the device's default locale.
            mac = mac.toUpperCase(Locale.ENGLISH);
        }
        return mac;
    }

}

/*
 * Reads device identifiers and returns the empty string rather than null whenever a value cannot
 * be read. getStandardImei picks a path by API level: before 21 it uses
 * TelephonyManager.getDeviceId, and from 26 it tries the slot-0 IMEI. For API 21 to 25, or when
 * the slot-0 value fails the check, it falls back to getReflectImei. The reflective path, getImei2
 * and getMeid each confirm that TelephonyManager declares getPhoneCount, then read one entry of
 * the map built by getImeiAndMeid. getNumberCount decides whether a candidate looks like a 15 to
 * 17 digit identifier.
 */
package com.ixtario.ad.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class SysInfoUtil {

    /**
     * Returns the empty string when READ_PHONE_STATE is not granted, so none of the
     * TelephonyManager calls below run without it.
     */
    static String getStandardImei(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT < 21) {
            String ret = tm.getDeviceId();
            return ret == null ? "" : ret;
        }

        if (Build.VERSION.SDK_INT >= 26) {
            String ret = tm.getImei(0);
            ret = ret == null ? "" : ret;
            int length = getNumberCount(ret);
            // A slot-0 value is accepted only with 15 to 17 digits; for example an empty value
            // counts 0 and falls through to the reflective lookup.
            if (length >= 15 && length <= 17) return ret;
            ret = tm.getImei(1);
            ret = getReflectImei(context);
            return ret == null ? "" : ret;
        }

        String ret = getReflectImei(context);

        return ret == null ? "" : ret;
    }

    /**
     * Resolves an IMEI from the system-property map: imei1 wins when it has 15 to 17 digits,
     * otherwise imei2 is returned unchecked, or the empty string when it is absent. Any exception
     * during reflection or lookup also yields the empty string.
     */
    private static String getReflectImei(Context context) {
        try {
            boolean hasPhoneCount = false;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeclaredMethods lists only the methods declared by the runtime class of tm, so
            // this check fails when getPhoneCount is inherited rather than declared there.
            Method m[] = tm.getClass().getDeclaredMethods();
            for (int j = 0, len = m.length; j < len; j++) {
                if (m[j].getName().equals("getPhoneCount")) {
                    hasPhoneCount = true;
                    break;
                }
            }
            if (!hasPhoneCount) {
                return "";
            }
            Map<String, String> imeiAndMeid = getImeiAndMeid(context);
            String imei = imeiAndMeid.containsKey("imei1") && imeiAndMeid.get("imei1") != null ? imeiAndMeid.get("imei1") : "";
            imei = imei == null ? "" : imei;
            int length = getNumberCount(imei);
            if (length >= 15 && length <= 17) return imei;
            return imeiAndMeid.containsKey("imei2") && imeiAndMeid.get("imei2") != null ? imeiAndMeid.get("imei2") : "";
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("NewApi")
    String getImei2(Context context) {
        try {
            if (Build.VERSION.SDK_INT < 21){
                return  "";
            }

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            boolean hasPhoneCount = false;
            if (tm != null) {
                // 通过反射，检查当前API是否声明了getPhoneCount方法
                Method m[] = tm.getClass().getDeclaredMethods();
                for (int j = 0, len = m.length; j < len; j++) {
                    if (m[j].getName().equals("getPhoneCount")) {
                        hasPhoneCount = true;
                        break;
                    }
                }
            }
            if (!hasPhoneCount){
                return "";
            }
            Map<String, String> imeiAndMeid = getImeiAndMeid(context);
            return imeiAndMeid.containsKey("imei2") && imeiAndMeid.get("imei2") != null ? imeiAndMeid.get("imei2") : "";
        }catch (Exception e){
            return  "";
        }

    }

    /**
     * Builds a map with keys meid, imei1 and imei2 from the hidden SystemProperties.get, called
     * through reflection with an empty default for each property. Missing IMEI entries are filled
     * from getDeviceId(slot) on API 23 and up. Without permission the map comes back empty, and on
     * an exception the entries already put are kept.
     */
    static Map<String, String> getImeiAndMeid(Context context) {
        Map<String, String> map = new HashMap<>();

        TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return map;
        }
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            String gsm = (String) method.invoke(null, "ril.gsm.imei", "");
            String meid = (String) method.invoke(null, "ril.cdma.meid", "");
            // Once both properties are read, meid is put even as the empty string, so getMeid
            // finds the key whenever reflection succeeded.
            map.put("meid", meid);
            if (!Util.isEmpty(gsm)) {
                //the value of gsm like:xxxxxx,xxxxxx
                String imeiArray[] = gsm.split(",");
                if (imeiArray.length > 0 && !Util.isEmpty(imeiArray[0])) {
                    map.put("imei1", imeiArray[0]);
                    if (imeiArray.length > 1 && !Util.isEmpty(imeiArray[1])) {
                        map.put("imei2", imeiArray[1]);
                    }else {
                        if (Build.VERSION.SDK_INT >= 23) {
                            // getDeviceId may return null, so imei2 can map to null; this is why
                            // callers test the value for null as well as checking for the key.
                            String imei2 = mTm.getDeviceId(1);
                            map.put("imei2", imei2);
                        }
                    }
                }else {
                    if (Build.VERSION.SDK_INT >= 23) {
                        map.put("imei1", mTm.getDeviceId(0));
                        map.put("imei2", mTm.getDeviceId(1));
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    map.put("imei1", mTm.getDeviceId(0));
                    map.put("imei2", mTm.getDeviceId(1));
                }
            }
        } catch (ClassNotFoundException e) {
            XPandLog.e(e);
        } catch (NoSuchMethodException e) {
            XPandLog.e(e);
        } catch (IllegalAccessException e) {
            XPandLog.e(e);
        } catch (InvocationTargetException e) {
            XPandLog.e(e);
        } catch (IllegalStateException e) {
            XPandLog.e(e);
        } catch (Exception e) {
            XPandLog.e(e);
        }
        return map;
    }

    /**
     * Counts the decimal digits of the trimmed string read as a long, so "860000000000001" counts
     * 15. Leading zeros are dropped, so "007" counts 1. Negatives and non-numbers count 0, and
     * values beyond the range of a long throw NumberFormatException and also count 0. str must not
     * be null.
     */
    static int getNumberCount(String str) {
        try {
            if (str.trim().isEmpty()) {
                return 0;
            }

            int count = 0;
            long remaining = Long.parseLong(str.trim());
            while (remaining > 0) {
                remaining = remaining / 10;
                count++;
            }
            return count;
        } catch (NumberFormatException nfe) {
            return 0;
        }

    }

    /**
     * Returns the meid entry from getImeiAndMeid, or empty, under the same API-21 and
     * getPhoneCount gates as getImei2.
     */
    String getMeid(Context context) {
        try {
            if (Build.VERSION.SDK_INT < 21){
                return  "";
            }

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            boolean hasPhoneCount = false;
            if (tm != null) {
                // 通过反射，检查当前API是否声明了getPhoneCount方法
                Method m[] = tm.getClass().getDeclaredMethods();
                for (int j = 0, len = m.length; j < len; j++) {
                    m[j].setAccessible(true);
                    if (m[j].getName().equals("getPhoneCount")) {
                        hasPhoneCount = true;
                        break;
                    }
                }
            }
            if (!hasPhoneCount){
                return "";
            }
            Map<String, String> imeiAndMeid = getImeiAndMeid(context);
            return imeiAndMeid.containsKey("meid") && imeiAndMeid.get("meid") != null ? imeiAndMeid.get("meid") : "";
        }catch (Exception e){
            return  "";
        }

    }

}

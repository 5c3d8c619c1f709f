/*
 * Reads IMEI and MEID identifiers. getStandardImei picks by SDK level between getDeviceId, the
 * reflection path in getReflectImei, and getImei for slots 0 and 1. It uses getNumberCount to
 * accept a value of 15 to 17 digits. getReflectImei, getImei2 and getMeid first check that
 * TelephonyManager declares a method named getPhoneCount. They then read from the map built by
 * getImeiAndMeid, which combines the GSM IMEI and CDMA MEID system properties with per-slot
 * getDeviceId calls. The string-returning methods give an empty string instead of null when
 * nothing is found.
 */
package com.ixtario.task.util;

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
     * 双卡强制走标准获取IMEI方式获取IMEI，单双卡单走纯标准方式清晰明了
     *
     * @param context context
     * @return String
     */
    static String getStandardImei(final Context context) {
        // Without READ_PHONE_STATE the method returns "" before any TelephonyManager call.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String imei;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            imei = tm.getDeviceId();
            if (imei == null) {
                imei = "";
            }
            return imei;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            imei = getReflectImei(context);
            if (imei == null) {
                imei = "";
            }
            return imei;
        }
        // From O up, slot 0 comes first.
        imei = tm.getImei(0);
        if (imei == null) imei = "";
        int numberCount = getNumberCount(imei);
        // A 15-digit value such as "356938035643809" passes. Text that does not parse as a number
        // counts as 0 digits, so the method moves on to slot 1.
        if (numberCount >= 15 && numberCount <= 17) {
            return imei;
        } else {
            String imei2 = tm.getImei(1);
            // If slot 1 is null or empty, the method tries the property-and-reflection path.
            if (imei2 == null || imei2.isEmpty()) imei2 = getReflectImei(context);
            if (imei2 == null) imei2 = "";
            return imei2;
        }
    }


    /**
     * 反射方法提取双卡IMEI，优先返回Imei1，Imei1无效时返回Imei2
     *
     * @param context context
     * @return String
     */
    private static String getReflectImei(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class c = tm.getClass();
            Method[] methods = c.getDeclaredMethods();
            boolean isDualSim = false;
            // A declared method named getPhoneCount is taken as the dual-SIM signal. Without one,
            // the method returns "" at once.
            for (Method method : methods) {
                if (method.getName().equals("getPhoneCount")) {
                    isDualSim = true;
                    break;
                }
            }
            if (!isDualSim) {
                return imei;
            }
            Map<String, String> imeiMap;
            imeiMap = getImeiAndMeid(context);
            // imei1 is kept only if it has 15 to 17 digits. Otherwise, or when imei1 is absent,
            // the imei2 entry is returned, or "" if that is missing too.
            imei = imeiMap.containsKey("imei1") && imeiMap.get("imei1") != null ? imeiMap.get("imei1") : "";
            if (!"".equals(imei)) {
                if (imei == null) imei = "";
                int numberCount = getNumberCount(imei);
                if (numberCount >= 15 && numberCount <= 17) {
                    return imei;
                } else {
                    imei = imeiMap.containsKey("imei2") && imeiMap.get("imei2") != null ? imeiMap.get("imei2") : "";
                    return imei;
                }


            } else {
                imei = imeiMap.containsKey("imei2") && imeiMap.get("imei2") != null ? imeiMap.get("imei2") : "";
                return imei;
            }

        } catch (Exception ignored) {
            // Any exception, including one from the map lookup, yields "".
            return "";
        }
    }


    @SuppressLint("NewApi")
    String getImei2(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }

            Class c = tm.getClass();
            Method[] methods = c.getDeclaredMethods();
            boolean isDualSim = false;
            for (Method method : methods) {
                if (method.getName().equals("getPhoneCount")) {
                    isDualSim = true;
                    break;
                }
            }
            if (!isDualSim) {
                return "";
            }

            Map<String, String> imeiMap;
            imeiMap = getImeiAndMeid(context);
            // Only the imei2 entry is consulted. There is no digit-count check here.
            String imei = imeiMap.containsKey("imei2") && imeiMap.get("imei2") != null ? imeiMap.get("imei2") : "";
            if (!"".equals(imei)) {
                return imei;
            }
            return "";
        } catch (Exception ignored) {
        }
        return "";
    }

    static Map<String, String> getImeiAndMeid(Context context) {
        Map<String, String> deviceIdMap = new HashMap<String, String>();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE an empty map is returned, so callers see "" for every key.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return deviceIdMap;

        }
        try {
            // Calls the hidden SystemProperties.get(key, default) through reflection. The ""
            // default makes an absent property read as empty.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            String imeiProperty = (String) method.invoke(null, "ril.gsm.imei", "");
            String meid = (String) method.invoke(null, "ril.cdma.meid", "");
            // meid is stored even when empty.
            deviceIdMap.put("meid", meid);
            if (!Util.isEmpty(imeiProperty)) {
                // The IMEI property may list several values separated by commas. For example,
                // "111,222" gives imei1 "111" and imei2 "222".
                String[] deviceIds = imeiProperty.split(",");
                if (deviceIds.length > 0 && !Util.isEmpty(deviceIds[0])) {
                    deviceIdMap.put("imei1", deviceIds[0]);
                    if (deviceIds.length > 1 && !Util.isEmpty(deviceIds[1])) {
                        deviceIdMap.put("imei2", deviceIds[1]);
                    } else {
                        // With only one listed value, imei2 comes from getDeviceId(1), and only on
                        // M and above. A null result is stored as a null value, which callers
                        // check for.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            deviceIdMap.put("imei2", tm.getDeviceId(1));
                        }
                    }
                } else {
                    // An empty first value or a missing property takes both slots from
                    // getDeviceId. Below M the map then holds only meid.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        deviceIdMap.put("imei1", tm.getDeviceId(0));
                        deviceIdMap.put("imei2", tm.getDeviceId(1));
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    deviceIdMap.put("imei1", tm.getDeviceId(0));
                    deviceIdMap.put("imei2", tm.getDeviceId(1));
                }
            }
        } catch (ClassNotFoundException e) {
            // Every failure is logged and swallowed. Entries already put before the failure stay
            // in the returned map.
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
        return deviceIdMap;
    }

    /**
     * 获取整型数字的位数。
     *
     * @param number 数字字符串。
     * @return 位数。
     */
    static int getNumberCount(String number) {
        Long n;
        try {
            // A null argument throws NullPointerException, which is not caught here, so callers
            // replace null with "" first.
            if (number.trim().isEmpty()) {
                return 0;
            }
            // Non-numeric text, or a value beyond the long range, gives 0.
            n = Long.parseLong(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }

        int nCount = 0;
        // Counts digits by repeated division by 10. Zero or negative values give 0, and leading
        // zeros are not counted, so "0123" gives 3.
        while (n > 0) {
            n /= 10;
            nCount++;
        }

        return nCount;
    }

    String getMeid(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return "";
        }
        try {

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }

            Class c = tm.getClass();
            Method[] methods = c.getDeclaredMethods();
            boolean isDualSim = false;
            for (Method method : methods) {
                method.setAccessible(true);
                if (method.getName().equals("getPhoneCount")) {
                    isDualSim = true;
                    break;
                }
            }
            if (!isDualSim) {
                return "";
            }

            Map<String, String> imeiMap;
            imeiMap = getImeiAndMeid(context);
            // Returns the meid entry, which getImeiAndMeid fills from the CDMA property, or ""
            // when it is absent.
            String meid = imeiMap.containsKey("meid") && imeiMap.get("meid") != null ? imeiMap.get("meid") : "";
            if (!"".equals(meid)) {
                return meid;
            }
            return "";
        } catch (Exception ignored) {
        }
        return "";

    }

}

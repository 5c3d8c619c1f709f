/*
 * Reads the device's IMEI and MEID strings and returns an empty string instead of throwing when
 * none can be read. getStandardImei picks a source by API level: the old device ID below 21, the
 * getImei slots from 26, and the reflective path in between. getReflectImei, getImei2 and getMeid
 * first check that the TelephonyManager class declares getPhoneCount. They then read from
 * getImeiAndMeid, which tries system properties and falls back to getDeviceId for each slot.
 * getNumberCount decides whether an IMEI is usable, accepting 15 to 17 digits.
 */
package com.quamevan.player.common

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils

import java.lang.reflect.InvocationTargetException

class GetSystemInfoUtil {
    companion object {

        fun getStandardImei(context: Context): String {
            return if (Build.VERSION.SDK_INT < 21) {//小于Android 5
                val tm: TelephonyManager? = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                tm?.deviceId ?: ""
            } else {
                // Slot 0 is tried first. If its value lacks 15 to 17 digits, slot 1 is used, and
                // the reflective path runs only when slot 1 returns null.
                if (Build.VERSION.SDK_INT >= 26) {
                    var imei: String? = null
                    val tm: TelephonyManager? = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

                    // getImei requires phone-state access, and a SecurityException from it is not
                    // caught here, so it reaches the caller.
                    imei = tm?.getImei(0)
                    //位数不在15~17之间时改用卡槽1
                    val count = getNumberCount(imei ?: "")
                    if (15 > count || 17 < count) {
                        imei = tm?.getImei(1) ?: getReflectImei(context)
                        imei = imei ?: ""
                    } else {
                        imei = imei ?: ""
                    }
                    imei ?: ""
                } else {
                    // API 21 to 25 relies only on the reflective path.
                    getReflectImei(context) ?: ""
                }
            }
        }

        /**
         * 反射获取imei（兼容低版本）
         */
        private fun getReflectImei(context: Context): String {
            return try {
                val manager: TelephonyManager? = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                var result = ""
                var inClass = false
                // Only methods declared by the runtime class itself are checked; without
                // getPhoneCount there, nothing more is read and "" is returned.
                if (manager != null) { //反射 getPhoneCount方法判断是否是双卡
                    inClass = manager.javaClass.declaredMethods.any { it.name == "getPhoneCount" }
                }
                if (!inClass) {
                    return result
                }
                //反射成功 读取imei1，位数不对时读取imei2
                val map = getImeiAndMeid(context)
                var imei = map["imei1"]?.toString() ?: ""
                // An empty or non-numeric imei1 counts 0 digits, so imei2 is taken even if it is
                // also empty.
                var count = getNumberCount(imei!!)
                if (15 > count || 17 < count) {
                    imei = map["imei2"]?.toString() ?: ""
                }
                imei ?: ""
            } catch (igno: Exception) {
                ""
            }
        }

        @SuppressLint("NewApi")
        fun getImei2(context: Context): String {
            if (Build.VERSION.SDK_INT < 21) { //小于android 5
                return ""
            }
            return try {
                // A null or wrong-typed service makes this cast throw, and the catch turns that
                // into "".
                val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                @SuppressLint("PrivateApi")
                var isMethodReflect = false
                for (method in manager.javaClass.declaredMethods) {
                    if (method.name == "getPhoneCount") {
                        isMethodReflect = true//反射成功
                        break
                    }
                }
                if (!isMethodReflect) {
                    return ""
                }
                //反射成功 调用 imei2方法
                getImeiAndMeid(context)["imei2"]?.toString() ?: ""
            } catch (igno: Exception) {
                ""
            }
        }

        fun getMeid(context: Context): String {
            if (Build.VERSION.SDK_INT < 21) { //小于android 5
                return ""
            }
            return try {
                val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                @SuppressLint("PrivateApi")
                var isMethodReflect = false
                for (method in manager.javaClass.declaredMethods) {
                    if (method.name == "getPhoneCount") {
                        isMethodReflect = true//反射成功
                        break
                    }
                }
                if (!isMethodReflect) {
                    return ""
                }
                //反射成功 读取meid
                getImeiAndMeid(context)["meid"]?.toString() ?: ""
            } catch (igno: Exception) {
                ""
            }
        }

        /**
         * 通过系统属性读取imei和meid，读不到imei时改用getDeviceId
         */
        @SuppressLint("NewApi")
        fun getImeiAndMeid(ctx: Context): Map<*, *> {
            // Any exception is only logged, and the map keeps whatever keys were set before it,
            // possibly none, so callers must treat every key as optional.
            val result = HashMap<String, String>()
            val manager = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            try {
                val c = Class.forName("android.os.SystemProperties")
                val get = c.getMethod("get", *arrayOf<Class<*>>(String::class.java, String::class.java))

                val gsm2 = get.invoke(null, "ril.gsm.imei", "") as String
                val meid = get.invoke(null, "ril.cdma.meid", "") as String
                result["meid"] = meid
                // ril.gsm.imei may list several values separated by commas: the first becomes
                // imei1 and the second imei2. If there is only one entry, imei2 comes from
                // getDeviceId(1), and if the property is empty, both slots use getDeviceId.
                if (!TextUtils.isEmpty(gsm2)) {
                    //多个imei以逗号分隔
                    val devicesIdList = gsm2!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    // Trailing empty entries are dropped, so a value of "," splits into two empty
                    // strings that are both removed, which leads to the getDeviceId branch.
                    if (devicesIdList.isNotEmpty()) {
                        result["imei1"] = devicesIdList[0]
                        if (devicesIdList.size > 1) {//获取到双卡 使用获取的双卡
                            result["imei2"] = devicesIdList[1]
                        } else { //只获取到 单卡
                            result["imei2"] = manager.getDeviceId(1)
                        }
                    } else {
                        result["imei1"] = manager.getDeviceId(0)
                        result["imei2"] = manager.getDeviceId(1)
                    }
                } else {
                    result["imei1"] = manager.getDeviceId(0)
                    result["imei2"] = manager.getDeviceId(1)
                }
            } catch (e: ClassNotFoundException) {
                LogUtil.e(e)
            } catch (e: NoSuchMethodException) {
                LogUtil.e(e)
            } catch (e: IllegalAccessException) {
                LogUtil.e(e)
            } catch (e: InvocationTargetException) {
                LogUtil.e(e)
            } catch (ex: IllegalStateException) {
                LogUtil.e(ex)
            } catch (ex: Exception) {
                LogUtil.e(ex)
            }
            return result
        }

        /**
         * Counts the decimal digits of the trimmed string parsed as a Long; for example,
         * "123456789012345" gives 15. Leading zeros are lost, so "0123" gives 3. Empty, zero,
         * negative and non-numeric values give 0, as does a value beyond Long's range, through the
         * caught NumberFormatException.
         */
        fun getNumberCount(imei: String): Int {
            var count = 0
            try {
                if (!TextUtil.isEmpty(imei.trim { it <= ' ' })) {
                    var valueLong = imei.trim { it <= ' ' }.toLong()
                    while (valueLong > 0) {
                        count++
                        valueLong /= 10
                    }
                }
            } catch (ignor: java.lang.NumberFormatException) {
            }
            return count
        }
    }
}

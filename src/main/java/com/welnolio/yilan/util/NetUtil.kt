/*
 * Reports network availability and classifies the active connection. The parameterless checks read
 * VideoHelper.appContext and return false when the context, service or active network is missing.
 * The Context overloads ignore their argument and forward to them. getConnType uses the passed
 * context instead and returns INVALID at each missing or unconnected step.
 */
package com.welnolio.yilan.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.welnolio.yilan.VideoHelper
import kotlin.ReplaceWith

@Suppress("unused")
class NetUtil {

    companion object {

        @Deprecated("无需指定Context", ReplaceWith("isNetworkAvailable()", imports = ["com.quamevan.player.common.NetUtil.Companion.isNetworkAvailable"]))
        fun isNetworkAvailable(context: Context?): Boolean{
            return isNetworkAvailable()
        }
        fun isNetworkAvailable(): Boolean{
            var result = false
            val cm = VideoHelper.appContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val networkInfo = cm?.activeNetworkInfo
            // Only checks isAvailable, not isConnected, so a network that is available but not yet
            // connected still counts.
            result = (networkInfo != null && networkInfo.isAvailable)
            return result
        }

        @Deprecated("无需指定Context", ReplaceWith("isWIFIAvailable()", imports = ["com.quamevan.player.common.NetUtil.Companion.isWIFIAvailable"]))
        fun isWIFIAvailable(context: Context?): Boolean{
            return isWIFIAvailable()
        }
        fun isWIFIAvailable(): Boolean{
            var result = false
            val cm = VideoHelper.appContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val networkInfo = cm?.activeNetworkInfo
            // Needs a connected Wi-Fi network; an active mobile network gives false.
            result = (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI
                    && networkInfo.isConnected)
            return result
        }

        fun getConnType(ctx: Context): CONNECTION_TYPE {
            val connectionManager: ConnectivityManager =
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return CONNECTION_TYPE.INVALID
            val networkInfo: NetworkInfo = connectionManager.activeNetworkInfo ?: return CONNECTION_TYPE.INVALID
            // Make sure the network is connected
            if (!networkInfo.isConnected) return CONNECTION_TYPE.INVALID

            // Check the type of connection
            val connectionType: CONNECTION_TYPE = when (networkInfo.type) {

                ConnectivityManager.TYPE_WIFI -> CONNECTION_TYPE.WIFI
                // Mobile subtypes are grouped by generation. For example, HSPAP gives THE_3G and
                // LTE gives THE_4G, while any subtype not listed gives INVALID.
                ConnectivityManager.TYPE_MOBILE -> {
                    // Mobile network is active, determine the speed
                    when (networkInfo.subtype) {
                        TelephonyManager.NETWORK_TYPE_UNKNOWN -> CONNECTION_TYPE.INVALID
                        TelephonyManager.NETWORK_TYPE_1xRTT,
                        TelephonyManager.NETWORK_TYPE_CDMA,
                        TelephonyManager.NETWORK_TYPE_EDGE,
                        TelephonyManager.NETWORK_TYPE_GPRS
                        -> CONNECTION_TYPE.THE_2G
                        TelephonyManager.NETWORK_TYPE_EVDO_0,
                        TelephonyManager.NETWORK_TYPE_EVDO_A,
                        TelephonyManager.NETWORK_TYPE_EVDO_B,
                        TelephonyManager.NETWORK_TYPE_HSDPA,
                        TelephonyManager.NETWORK_TYPE_HSPA,
                        TelephonyManager.NETWORK_TYPE_HSUPA,
                        TelephonyManager.NETWORK_TYPE_UMTS,
                        TelephonyManager.NETWORK_TYPE_EHRPD,
                        TelephonyManager.NETWORK_TYPE_HSPAP
                        -> CONNECTION_TYPE.THE_3G
                        TelephonyManager.NETWORK_TYPE_LTE -> CONNECTION_TYPE.THE_4G
                        TelephonyManager.NETWORK_TYPE_IDEN -> CONNECTION_TYPE.THE_2G
                        else -> CONNECTION_TYPE.INVALID
                    }
                }
                else -> CONNECTION_TYPE.INVALID
            }

            return connectionType
        }

        /**
         * INVALID, THE_2G and COUNT all carry 2, so toInteger alone can't tell them apart; WIFI is
         * 1.
         */
        enum class CONNECTION_TYPE(val nValue: Int) {
            INVALID(2), THE_2G(2), THE_3G(3), THE_4G(4), WIFI(1), COUNT(2);

            fun toInteger(): Int {
                return nValue
            }
        }
    }
}

package com.quamevan.player.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/**
 * Network state of the device, and a listener on its changes.
 */
class NetUtil {

    interface OnNetWorkStateChanged {
        fun onWifiConnected()
        fun onMobileNetworkConnected()
        fun onNetworkDisconnected()
    }

    private var receiver: BroadcastReceiver? = null

    /** Tells the listener each change of connectivity, until unregisterNetworkListener. */
    fun registerNetworkListener(context: Context?, listener: OnNetWorkStateChanged) {
        receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                when (getNetworkType()) {
                    TYPE_WIFI -> listener.onWifiConnected()
                    TYPE_MOBILE -> listener.onMobileNetworkConnected()
                    else -> listener.onNetworkDisconnected()
                }
            }
        }
        context?.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun unregisterNetworkListener(context: Context?) {
        receiver?.let { context?.unregisterReceiver(it) }
        receiver = null
    }

    companion object {
        const val TYPE_NONE = 0
        const val TYPE_DISCONNECTED = 1
        const val TYPE_MOBILE = 2
        const val TYPE_WIFI = 3

        private fun activeNetwork() = (UtilBase.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo

        fun isNetworkAvailable(): Boolean = activeNetwork()?.isAvailable == true

        /** The context is not needed: the app's context is used. */
        fun isNetworkAvailable(context: Context?): Boolean = isNetworkAvailable()

        /** True only for a connected Wi-Fi network. */
        fun isWIFIAvailable(): Boolean = getNetworkType() == TYPE_WIFI

        fun isWIFIAvailable(context: Context?): Boolean = isWIFIAvailable()

        /** TYPE_NONE without an active network, TYPE_DISCONNECTED while it isn't connected, else TYPE_WIFI or TYPE_MOBILE. */
        fun getNetworkType(): Int {
            val info = activeNetwork() ?: return TYPE_NONE
            return when {
                !info.isConnected -> TYPE_DISCONNECTED
                info.type == ConnectivityManager.TYPE_WIFI -> TYPE_WIFI
                else -> TYPE_MOBILE
            }
        }
    }
}

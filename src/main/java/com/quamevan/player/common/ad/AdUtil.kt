/*
 * Holds the ad plugin's name, class and package as constants, next to ad entry points that, as
 * shown, do no work: loadAD and installAD return false, getCallback and the container creators
 * return null, and the remaining methods are empty.
 */
package com.quamevan.player.common.ad

import android.content.Context
import android.view.ViewGroup

class AdUtil {
    companion object {
        const val AD_NAME = "AdPlugin"
        const val AD_CLASS = "com.welnolio.adplugin.AdUtil"
        const val AD_PACKAGE_NAME = "com.welnolio.adplugin"
        fun loadAD(): Boolean {
            return false
        }

        fun initAd(context: Context) {

        }

        /**
         * The three creators differ only in the name passed to createAdContainer, which returns
         * null for any name, so callers must handle a null container.
         */
        fun createVideoPreAdContainer(context: Context, view: ViewGroup): Any? {
            return createAdContainer(context, view, "createVideoPreAdContainer")
        }

        fun createVideoPauseAdContainer(context: Context, view: ViewGroup): Any? {
            return createAdContainer(context, view, "createVideoPauseAdContainer")
        }

        fun createVideoFloatAdContainer(context: Context, view: ViewGroup): Any? {
            return createAdContainer(context, view, "createVideoFloatAdContainer")
        }


        private fun createAdContainer(context: Context, view: ViewGroup, funcName: String): Any? {
            return null
        }

        fun installAD(pluginPath: String): Boolean {
            return false
        }

        fun uninstallAdPlugin() {}
        fun getCallback(): Class<*>? {
            return null
        }

        fun closeAd(adContainer: Any) {
        }
    }
}

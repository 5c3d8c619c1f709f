/*
 * Serves as the base class for ByteDance ad formats: it holds the AdInfo and the SDK's
 * TTAdManager, and forwards events to an OnAdDisplayListener. createAd stores the listener before
 * calling the subclass's createAdIml, so doSomething and closeAd only reach a listener after
 * createAd has run. creativeClicked and downloadedFile link click handling to downloadListener. A
 * finished download installs at once if the creative was clicked; otherwise its path is kept for a
 * later installIfDownloaded.
 */
package com.quamevan.player.ad.bd

import android.content.Context
import android.view.ViewGroup

import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener

import java.io.File

abstract class BDAdCreator(
        var adInfo: AdInfo
) {
    val ttAdManager: TTAdManager = TTAdSdk.getAdManager()
    var listener: OnAdDisplayListener? = null
    var downloadedFile: String? = null
    var creativeClicked = false
    /**
     * Stores the listener before delegating, so doSomething and closeAd calls made inside
     * createAdIml already reach it.
     */
    fun createAd(context: Context, listener: OnAdDisplayListener?) {
        this.listener = listener
        createAdIml(context, listener)
    }

    /**
     * Read through isFailed. No code in this class sets it.
     */
    var adFailed = false
    abstract fun createAdIml(context: Context, listener: OnAdDisplayListener?)

    abstract fun getAdSlot(): AdSlot

    abstract fun setParentView(parent: ViewGroup);
    fun isFailed() = adFailed

    /**
     * Returns null when no listener has been set; otherwise returns whatever the listener returns.
     */
    fun doSomething(action: String, vararg arg: Any): Any? {
        return listener?.doSomething(action, *arg)
    }

    open fun closeAd() {
        listener?.doSomething("onAdClosed")
    }

    /**
     * Only checks that the file exists, not its size. Any Throwable from the installer is logged
     * and reported as false.
     */
    fun installIfDownloaded(filePath: String): Boolean {
        val file = File(filePath)
        if (file.exists()) {
            try {
                UtilBase.installApkByIntent(filePath)
                return true
            } catch (e: Throwable) {
                LogUtil.e(e)
            }
        }
        return false
    }

    val downloadListener = object : TTAppDownloadListener {
        override fun onIdle() {
            LogUtil.d("onIdle")
        }

        override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
            LogUtil.d("onDownloadPaused", totalBytes, currBytes, fileName, appName)
        }

        override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
            LogUtil.d("onDownloadFailed", totalBytes, currBytes, fileName, appName)
        }

        override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
            LogUtil.d("onDownloadActive", totalBytes, currBytes, fileName, appName)
        }

        override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {
            LogUtil.d("onDownloadFinished", totalBytes, fileName, appName)
            val file = File(fileName)
            // Install right away only if the user clicked the ad and the file is complete
            if (creativeClicked && file.exists() && file.length() == totalBytes) {
                // Clearing the flag stops a later download from auto-installing without a fresh
                // click.
                creativeClicked = false
                UtilBase.installApkByIntent(fileName)
            } else {
                // Keeps the path so installIfDownloaded can install it later. A newer download
                // overwrites the path.
                downloadedFile = fileName
            }
        }

        override fun onInstalled(packageName: String?, appName: String?) {
            LogUtil.d("onInstalled", packageName, appName)
        }
    }

}

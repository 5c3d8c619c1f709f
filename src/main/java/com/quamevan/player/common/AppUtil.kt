package com.quamevan.player.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

/**
 * Opening other apps by their links, and fetching and installing an APK from the web.
 */
class AppUtil {

    /** Downloads the APK in the background under the URL's file name, then asks to install it. */
    fun downLoad(context: Context, url: String) {
        installOnlineApk(context, url, Uri.parse(url).lastPathSegment ?: "download.apk")
    }

    fun installOnlineApk(context: Context, url: String, fileName: String) {
        val target = File(context.getExternalFilesDir(null) ?: context.filesDir, fileName).absolutePath
        Thread {
            if (DownloadUtils.downloadFileSync(url, null, target, null) == DownloadUtils.CODE_NO_ERROR) {
                UtilBase.installApkByIntent(target)
            }
        }.start()
    }

    companion object {
        /** Hands the link to the app that takes it; false when none does. */
        fun openApp(context: Context, url: String): Boolean {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (intent.resolveActivity(context.packageManager) == null) return false
            context.startActivity(intent)
            return true
        }
    }
}

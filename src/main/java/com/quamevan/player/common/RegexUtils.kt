package com.quamevan.player.common

/**
 * Patterns on addresses.
 */
class RegexUtils {
    companion object {
        /** Whether the address, or else the file name given with it, names an APK file. */
        fun checkApkFile(url: String, fileName: String): Boolean {
            val apk = Regex("(?i).*\\.apk([?#].*)?$")
            return apk.matches(url) || apk.matches(fileName)
        }
    }
}

/*
 * Holds the ad slot and app identifiers as compile-time strings, read by YunGHolder when
 * initialising the SDK managers and by each creator's getAdID.
 */
package com.quamevan.player.ad.tortelix

class Constants {
    companion object {
        const val NATIVE_PRE = "YOUR_NATIVE_PRE_ID"
        const val NATIVE_SMALL_PAUSE = "YOUR_NATIVE_SMALL_PAUSE_ID"

        const val NATIVE_BIG_SV = "YOUR_NATIVE_BIG_SV_ID"

        const val NATIVE_SMALL_REC = "YOUR_NATIVE_SMALL_REC_ID"
        const val NATIVE_SMALL_LIST = "YOUR_NATIVE_SMALL_LIST_ID"
        const val SPLASH_KEY = "YOUR_SPLASH_ID"
        const val BAIDU_PRE_KEY ="YOUR_BAIDU_PRE_ID"
        const val BAIDU_APP_KEY ="YOUR_BAIDU_APP_ID"
    }
}

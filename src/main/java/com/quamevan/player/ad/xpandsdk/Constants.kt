/*
 * Keeps the XPand ad SDK's app key and ad slot identifiers as compile-time constants in a
 * companion object, so code reads them as Constants.NAME without an instance.
 */
package com.quamevan.player.ad.xpandsdk

class Constants {
    companion object {
        const val XPAND_SDK_APP_KEY = "YOUR_XPAND_APP_KEY"
        const val XPAND_SDK_AD_PLAY = "YOUR_XPAND_AD_PLAY_ID"
        const val XPAND_SDK_AD_REC = "YOUR_XPAND_AD_REC_ID"
        const val XPAND_SDK_AD_SP = "YOUR_XPAND_AD_SP_ID"
        const val XPAND_SDK_AD_PREF = "YOUR_XPAND_AD_PREF_ID"
        const val XPAND_SDK_AD_PAUSE = "YOUR_XPAND_AD_PAUSE_ID"
        /**
         * Holds the same string as XPAND_SDK_AD_PLAY, so both names resolve to one identifier.
         */
        const val XPAND_SDK_AD_OVER = "YOUR_XPAND_AD_PLAY_ID"
        /**
         * Holds the same string as XPAND_SDK_AD_PREF.
         */
        const val XPAND_SDK_AD_ITEM = "YOUR_XPAND_AD_PREF_ID"
        const val XPAND_SDK_AD_SMALL_VIDEO = "YOUR_XPAND_AD_SMALL_VIDEO_ID"
    }
}

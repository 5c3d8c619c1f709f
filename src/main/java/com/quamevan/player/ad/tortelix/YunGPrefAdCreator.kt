/*
 * Shows the native ad under its own ad ID, using the shared video layout for type 0 and the
 * yg_item_bref layout for every other type.
 */
package com.quamevan.player.ad.tortelix

import com.quamevan.player.ad.R
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener

class YunGPrefAdCreator(adInfo: AdInfo?, listener: OnAdDisplayListener?) :
    YunGNativeAdCreator(adInfo, listener) {
    override fun getAdID(): String {
        return "U99X0S"
    }

    override fun getLayoutId(type: Int): Int {
        return when (type) {
            0 -> R.layout.yg_native_ad_video_item
            1 -> R.layout.yg_item_bref
            else -> R.layout.yg_item_bref
        }
    }
}

/*
 * Sets up a native ad creator that reuses its ads and uses the video layout for type 0 and
 * yg_item_sv for every other type; getAdID always throws, so any inherited path that asks for the
 * ID fails with the message shown.
 */
package com.quamevan.player.ad.tortelix

import com.quamevan.player.ad.R
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener

class YunGSvAdCreator(adInfo: AdInfo?, listener: OnAdDisplayListener?) :
        YunGNativeAdCreator(adInfo, listener) {
    override fun getAdID(): String {
        throw Exception("小视频广告ID 已关闭，请重新设置，注意添加AdViewNativeManager.getInstance(it).init(initConfig, Constants.NATIVE_BIG_SV)")
    }

    override fun shouldReuse(): Boolean {
        return true
    }

    override fun getLayoutId(type: Int): Int {
        return when (type) {
            0 -> R.layout.yg_native_ad_video_item
            1 -> {
                R.layout.yg_item_sv
            }
            else -> R.layout.yg_item_sv
        }
    }
}

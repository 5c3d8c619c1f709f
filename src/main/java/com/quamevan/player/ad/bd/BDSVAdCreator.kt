package com.quamevan.player.ad.bd

import com.quamevan.player.common.ad.AdInfo
import com.bytedance.sdk.openadsdk.AdSlot

/**
 * 穿山甲 小视频: one feed ad among the short videos, shown like a recommended-item ad, requested for
 * the small-video slot.
 */
class BDSVAdCreator(adInfo: AdInfo) : BDRecAdCreator(adInfo) {
    override fun getAdSlot(): AdSlot {
        return AdSlot.Builder()
                .setAdCount(1)
                .setCodeId(BDConstants.AD_ID_SMALL_VIDEO)
                .setImageAcceptedSize(690, 388)
                .setSupportDeepLink(true)
                .build()
    }
}

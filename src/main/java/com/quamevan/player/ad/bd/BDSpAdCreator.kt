package com.quamevan.player.ad.bd

import com.quamevan.player.common.ad.AdInfo
import com.bytedance.sdk.openadsdk.AdSlot

/**
 * 穿山甲 开屏: one full-size feed ad shown like the pre-roll (skip countdown of adInfo.period,
 * closed at its end), requested for the splash slot.
 */
class BDSpAdCreator(adInfo: AdInfo) : BDPreAdCreator(adInfo) {
    override fun getAdSlot(): AdSlot {
        return AdSlot.Builder().setCodeId(BDConstants.AD_ID_SPLASH).setImageAcceptedSize(1080, 1920).setSupportDeepLink(true).setAdCount(1).build()
    }
}

/*
 * Connects the tortelix SDK to the host's AdContainerHolder contract. onAppCreate initialises the
 * native, banner, interstitial, splash and reward-video managers with the IDs from Constants and
 * registers the Baidu app ID. instanceAdContainer then hands out a new YunGContainer for each
 * request. The exit, first-activity and attach-base-context hooks do nothing.
 */
package com.quamevan.player.ad.tortelix

import android.app.Activity
import android.app.Application
import android.content.Context

import com.baidu.mobads.AdView
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import com.quamevan.player.common.ad.util.AdContainer
import com.quamevan.player.common.ad.util.AdContainerHolder
import com.tortelix.jhsdk.SDKConfiguration
import com.tortelix.jhsdk.manager.AdViewBannerManager
import com.tortelix.jhsdk.manager.AdViewInterManager
import com.tortelix.jhsdk.manager.AdViewNativeManager
import com.tortelix.jhsdk.manager.AdViewRewardVideoManager
import com.tortelix.jhsdk.manager.AdViewSplashManager

class YunGHolder : AdContainerHolder {
    override fun exit() {
    }

    override fun onFirstActCreate(activity: Activity?) {
    }

    override fun onAppAttachBaseContext(application: Application?, base: Context?) {
    }

    override fun onAppCreate(application: Application?) {
        // A null application skips all SDK initialisation.
        application?.let {
            // One configuration, with interstitials set to closable, is shared by every manager
            // init below.
            val configuration = SDKConfiguration.Builder(it).setInstlCloseble(
                SDKConfiguration.InstlSwitcher.CANCLOSED
            ).build()

            // The native manager is initialised once for each of the five native slot IDs.
            AdViewNativeManager.getInstance(it).init(configuration, Constants.NATIVE_SMALL_LIST)
            AdViewNativeManager.getInstance(it).init(configuration, Constants.NATIVE_SMALL_REC)
            AdViewNativeManager.getInstance(it).init(configuration, Constants.NATIVE_SMALL_PAUSE)
            AdViewNativeManager.getInstance(it).init(configuration, Constants.NATIVE_BIG_SV)
            AdViewNativeManager.getInstance(it).init(configuration, Constants.NATIVE_PRE)

            // The banner, interstitial and reward-video managers reuse the NATIVE_SMALL_LIST ID
            // rather than IDs of their own.
            AdViewBannerManager.getInstance(it).init(configuration, Constants.NATIVE_SMALL_LIST)
            AdViewInterManager.getInstance(it).init(configuration, Constants.NATIVE_SMALL_LIST)
            AdViewSplashManager.getInstance(it).init(configuration, Constants.SPLASH_KEY)
            AdViewRewardVideoManager.getInstance(it).init(configuration, Constants.NATIVE_SMALL_LIST)

            AdView.setAppSid(it, Constants.BAIDU_APP_KEY)
        }
    }

    /**
     * Returns null unless both adInfo and listener are non-null. For example, a non-null adInfo
     * with a null listener gives null, and the caller gets no container.
     */
    override fun instanceAdContainer(listener: OnAdDisplayListener?, adInfo: AdInfo?): AdContainer? {
        adInfo?.let {
            listener?.let {
                val container = YunGContainer(adInfo)
                container.setOnAdDisplayListener(listener)
                return container
            }
        }
        return null
    }
}

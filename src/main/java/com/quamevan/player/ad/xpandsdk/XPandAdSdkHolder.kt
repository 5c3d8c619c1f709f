package com.quamevan.player.ad.xpandsdk

import android.app.Activity
import android.app.Application
import android.content.Context

import com.ixtario.ad.core.XPandAdAgent
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import com.quamevan.player.common.ad.util.AdContainer
import com.quamevan.player.common.ad.util.AdContainerHolder

/**
 * The in-house ad SDK (com.ixtario.ad) as the "XPAND_SDK" provider: started with the app (the app
 * key is the manifest's XPAND_APP_KEY), one XPandAdSdkContainer per ad.
 */
class XPandAdSdkHolder : AdContainerHolder {
    override fun onAppCreate(application: Application) {
        XPandAdAgent.init(application)
    }

    override fun onAppAttachBaseContext(application: Application?, base: Context?) {
    }

    override fun onFirstActCreate(activity: Activity?) {
    }

    override fun exit() {
    }

    override fun instanceAdContainer(listener: OnAdDisplayListener?, adInfo: AdInfo?): AdContainer? {
        adInfo ?: return null
        val container = XPandAdSdkContainer(adInfo)
        listener?.let { container.setOnAdDisplayListener(it) }
        return container
    }
}

/*
 * Bridges a splash ad from the tortelix SDK to the app's ad controller. createAdImpl asks the
 * SDK's splash manager to load an ad into the given container, with this object as the SDK
 * listener. Each SDK callback is then forwarded to the OnAdDisplayListener as a named event
 * string. A failure sets a flag that makes isValid false and drops the listener, so later
 * callbacks reach no one. onDestroy tears down the SDK manager through the context in softCtx, if
 * that context is still alive.
 */
package com.quamevan.player.ad.tortelix

import android.content.Context
import android.view.ViewGroup

import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import com.tortelix.jhsdk.interfaces.AdViewSplashListener
import com.tortelix.jhsdk.manager.AdViewSplashManager

/**
 * 云鸽 开屏
 */
class YunGSpCreator(adInfo: AdInfo?, listener: OnAdDisplayListener?) :
        YunGAdCreator(adInfo, listener), AdViewSplashListener {
    private var failed = false
    override fun getAdID(): String {
        return "U99608"
    }

    override fun onAdRecieved(adId: String?) {
        this.listener?.doSomething("onAdRecieved")
    }

    override fun onAdFailed(adId: String?) {
        failed = true
        this.listener?.doSomething("onAdFailed", adId)
        this.listener = null
    }

    override fun onAdDisplay(adId: String?) {
        this.listener?.doSomething("onAdExposure", adId)
    }

    override fun onAdClick(adId: String?) {
        this.listener?.doSomething("onAdClicked", adId)
    }

    /**
     * Only logged; the container, code and extra values are not passed on to the listener.
     */
    override fun onAdSplashNotifyCallback(adId: String?, container: ViewGroup?, code: Int, extra: Int) {
        LogUtil.d("onAdSplashNotifyCallback")
    }

    override fun onAdClose(adId: String?) {
        LogUtil.d("onAdClosed")
        this.listener?.doSomething("onAdClosed", adId)
    }

    override fun createAdImpl(context: Context, viewGroup: ViewGroup) {
        AdViewSplashManager.getInstance(context)
                .requestAd(context, getAdID(), UtilBase.getUpdateActivityClass(), viewGroup, this)
    }

    override fun onDestroy() {
        softCtx?.get()?.let {
            AdViewSplashManager.getInstance(it).destory()
        }
    }

    override fun isValid(): Boolean {
        return !failed && super.isValid()
    }
}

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
    /**
     * Set only in onAdFailed and never cleared again in this class.
     */
    private var failed = false
    override fun getAdID(): String {
        return "U99608"
    }

    override fun onAdRecieved(p0: String?) {
        this.listener?.doSomething("onAdRecieved")
    }

    /**
     * The listener is dropped after reporting, so later callbacks for this request reach nobody.
     */
    override fun onAdFailed(p0: String?) {
        failed = true
        this.listener?.doSomething("onAdFailed", p0)
        this.listener = null
    }

    /**
     * The SDK display callback is reported upward as an exposure.
     */
    override fun onAdDisplay(p0: String?) {
        this.listener?.doSomething("onAdExposure", p0)
    }

    override fun onAdClick(p0: String?) {
        this.listener?.doSomething("onAdClicked", p0)
    }

    override fun onAdSplashNotifyCallback(p0: String?, p1: ViewGroup?, p2: Int, p3: Int) {
        LogUtil.d("onAdSplashNotifyCallback")
    }

    override fun onAdClose(p0: String?) {
        LogUtil.d("onAdClosed")
        this.listener?.doSomething("onAdClosed", p0)
    }

    /**
     * The id comes from getAdID(), and the update activity class is passed along with the
     * container.
     */
    override fun createAdImpl(context: Context, viewGroup: ViewGroup) {
        AdViewSplashManager.getInstance(context)
                .requestAd(context, getAdID(), UtilBase.getUpdateActivityClass(), viewGroup, this)
    }

    /**
     * The SDK splash manager is released only if softCtx still yields a context; otherwise nothing
     * is released.
     */
    override fun onDestroy() {
        softCtx?.get()?.let {
            AdViewSplashManager.getInstance(it).destory()
        }
    }

    override fun isValid(): Boolean {
        return !failed && super.isValid()
    }
}

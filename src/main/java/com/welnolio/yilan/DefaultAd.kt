/*
 * Loads and binds ads through one ad creator that every call here shares. Preloading and showing
 * both go through showAdImpl, which picks the ad id from the type and starts a request. Preloading
 * ignores every callback, and binding then waits for an explicit bindAd. Showing binds the loaded
 * ad into the given container as soon as it loads, and passes any failure to onAdFailed.
 */
package com.welnolio.yilan

import android.content.Context
import android.view.ViewGroup

import com.ixtario.ad.core.XPandAdCreator
import com.ixtario.ad.core.XPandAdData
import com.ixtario.ad.core.XPandErr
import com.ixtario.ad.core.XpandAdListener
import com.welnolio.yilan.util.AdImageLoader

class DefaultAd : AdInterface {
    /**
     * Every create and bindViewData call in this class uses this one instance.
     */
    val ad = XPandAdCreator()
    override fun bindAd(viewGroup: ViewGroup, autoEnableClick: Boolean) {
        ad.bindViewData(viewGroup, autoEnableClick)
    }

    /**
     * Issues the same request as showAd, but nothing is bound into a view by this path.
     */
    override fun preLoadAd(type: Int, context: Context) {
        showAdImpl(type, context, object : XpandAdListener() {
            override fun onADLoaded(adData: XPandAdData?) {
            }

            override fun onAdFailed(err: XPandErr?) {
            }

            override fun onAdDisplay() {
            }

            override fun onAdClicked() {
            }

            override fun onAdClosed(): Boolean {
                return false
            }
        })
    }

    override fun showAd(
        type: Int,
        context: Context,
        viewGroup: ViewGroup,
        adExtraInterface: AdExtraInterface
    ) {
        showAdImpl(type, context, object : XpandAdListener() {
            override fun onADLoaded(adData: XPandAdData?) {
                this@DefaultAd.onAdLoaded()
                // Binding waits for the load callback, so the container stays untouched if the
                // request fails, and click handling is always enabled here.
                ad.bindViewData(viewGroup, true)
            }

            override fun onAdFailed(err: XPandErr?) {
                // A null error is reported as code -1 with an empty message.
                this@DefaultAd.onAdFailed(err?.code ?: -1, err?.msg ?: "")
            }

            override fun onAdDisplay() {

            }

            override fun onAdClicked() {

            }

            override fun onAdClosed(): Boolean {
                return false
            }
        })
    }

    override fun onAdLoaded() {

    }

    private fun showAdImpl(type: Int, context: Context, listener: XpandAdListener) {
        // Type 0 selects adId and every other value selects adIdSearchBanner, for example type 1
        // or -1.
        val idStr = if (type == 0) {
            YilanHelper.adId
        } else {
            YilanHelper.adIdSearchBanner
        }

        ad.create(
            context,
            idStr,
            listener,
            AdImageLoader(),
            type == 0)
    }

    override fun onAdClosed() {

    }

    override fun onAdFailed(code: Int, des: String) {

    }
}

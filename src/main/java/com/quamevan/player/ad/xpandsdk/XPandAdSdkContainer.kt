/*
 * Wraps one ad from the XPand SDK for the app's ad controller. Each create call only records which
 * slot id and layout to use and reports success. setParentView later asks the SDK for that slot,
 * inflates the chosen layout into the parent once the ad arrives, and binds the ad into it. SDK
 * callbacks and image load failures reach the controller as named events through the inherited
 * listener.
 */
package com.quamevan.player.ad.xpandsdk

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.content.Context

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ixtario.ad.BuildConfig
import com.ixtario.ad.core.XPandAdCreator
import com.ixtario.ad.core.XPandAdData
import com.ixtario.ad.core.XPandErr
import com.ixtario.ad.core.XpandAdListener
import com.quamevan.player.ad.R
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.util.AdContainer

/**
 * One ad of the in-house SDK: the create call picks the slot id (Constants) and the layout (full
 * size with a skip countdown, or an item with a close button); setParentView fetches the ad and binds
 * it into the layout. The SDK's load, failure, display, click and close go to the controller.
 */
class XPandAdSdkContainer(adInfo: AdInfo) : AdContainer(adInfo) {
    private val creator = XPandAdCreator()
    /**
     * Empty until one of the create calls below sets it; setParentView requests whatever slot was
     * chosen last.
     */
    private var adId = ""
    private var layoutId = R.layout.xpand_sdk_ad_item

    /**
     * Nothing to set up per container; XPandAdSdkHolder starts the SDK agent once, at app start.
     */
    override fun initPlugin(): Boolean = true

    override fun getSdkName(): String = "XPandSdk"

    override fun getSdkVer(): String = BuildConfig.VERSION_NAME

    /**
     * Always returns true, so every create call reports a ready container; nothing loads until
     * setParentView.
     */
    private fun slot(id: String, layout: Int): Boolean {
        adId = id
        layoutId = layout
        return true
    }

    override fun createSplashAdContainer(context: Context) = slot(Constants.XPAND_SDK_AD_SP, R.layout.xpand_sdk_ad_full)

    override fun createPreAdContainer(context: Context) = slot(Constants.XPAND_SDK_AD_PLAY, R.layout.xpand_sdk_ad_full)

    override fun createPlayCompleteAdContainer(context: Context) = slot(Constants.XPAND_SDK_AD_OVER, R.layout.xpand_sdk_ad_full)

    override fun createPlayRefAdContainer(context: Context) = slot(Constants.XPAND_SDK_AD_PREF, R.layout.xpand_sdk_ad_item)

    override fun createPauseAdContainer(context: Context) = slot(Constants.XPAND_SDK_AD_PAUSE, R.layout.xpand_sdk_ad_item)

    override fun createListItemAdContainer(context: Context) = slot(Constants.XPAND_SDK_AD_ITEM, R.layout.xpand_sdk_ad_item)

    override fun createRecItemAdContainer(context: Context) = slot(Constants.XPAND_SDK_AD_REC, R.layout.xpand_sdk_ad_item)

    override fun createSVItemAdContainer(context: Context) = slot(Constants.XPAND_SDK_AD_SMALL_VIDEO, R.layout.xpand_sdk_ad_item)

    override fun setParentView(view: ViewGroup) {
        creator.create(view.context, adId, object : XpandAdListener() {
            override fun onADLoaded(data: XPandAdData?) {
                listener.doSomething("onAdRecieved")
                // Clears the parent first, so the inflated layout, attached with attachToRoot
                // true, becomes its only content.
                view.removeAllViews()
                LayoutInflater.from(view.context).inflate(layoutId, view, true)
                creator.bindViewData(view, true)
            }

            override fun onAdFailed(err: XPandErr) {
                listener.doSomething("onAdFailed", err.msg)
            }

            override fun onAdDisplay() {
                listener.doSomething("onAdExposure")
            }

            override fun onAdClicked() {
                listener.doSomething("onAdClicked")
            }

            override fun onAdClosed(): Boolean {
                // Removes the ad's views before the controller hears of the close.
                view.removeAllViews()
                listener.doSomething("onAdClosed")
                return false
            }
        }, AdImageLoader(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                // An image load failure is reported as an ad failure, carrying Glide's exception,
                // or a fixed message when Glide gives none.
                listener.doSomething("onAdFailed", e ?: "image load failed")
                // Returning false lets Glide go on with its own failure handling for the target.
                return false
            }

            // Returning false lets Glide put the loaded image into its target as usual.
            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
        }))
    }
}

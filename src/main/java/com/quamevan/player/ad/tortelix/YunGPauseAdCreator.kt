/*
 * Shows the native ad in a pause layout and adds a close button that clears the container and
 * reports onAdClosed to the listener.
 */
package com.quamevan.player.ad.tortelix

import android.content.Context
import android.view.View
import android.widget.ImageButton
import com.quamevan.player.ad.R
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import com.tortelix.jhsdk.model.natives.NativeAdModel

class YunGPauseAdCreator(adInfo: AdInfo?, listener: OnAdDisplayListener?) :
    YunGNativeAdCreator(adInfo, listener) {
    override fun getAdID(): String {
        return "U99L0E"
    }

    override fun getLayoutId(type: Int): Int {
        // Type 0 keeps the shared video layout; every other type uses the pause layout.
        return when (type) {
            0 -> R.layout.yg_native_ad_video_item
            1 -> R.layout.yg_item_pause
            else -> R.layout.yg_item_pause
        }
    }

    override fun fillAdUi(
        context: Context,
        type: Int,
        view: View?,
        nativeAdModel: NativeAdModel
    ) {
        super.fillAdUi(context, type, view, nativeAdModel)
        // The close button is looked up after the base fill; if the layout lacks it, no close
        // handler is set.
        view?.findViewById<ImageButton>(R.id.ad_close_btn)?.setOnClickListener {
            viewGroup?.removeAllViews()
            listener?.doSomething("onAdClosed")
        }
    }
}

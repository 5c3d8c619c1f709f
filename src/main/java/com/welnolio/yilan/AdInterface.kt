/*
 * Contract for an ad implementation: it shows or preloads an ad by type, binds it into a
 * ViewGroup, and receives load, close and failure events.
 */
package com.welnolio.yilan

import android.content.Context
import android.view.ViewGroup

interface AdInterface {
    fun showAd(
        type: Int,
        context: Context,
        viewGroup: ViewGroup,
        adExtraInterface: AdExtraInterface
    )

    fun bindAd(viewGroup: ViewGroup, autoEnableClick: Boolean)

    fun preLoadAd(type: Int, context: Context)

    fun onAdLoaded()

    fun onAdClosed()

    fun onAdFailed(code: Int, des: String)
}

/*
 * Callbacks that an ad reports to when it loads or closes, or fails with a code and a description.
 */
package com.welnolio.yilan

interface AdExtraInterface {
    fun onAdClosed()
    fun onAdLoaded()

    fun onAdFailed(code: Int, des: String)
}

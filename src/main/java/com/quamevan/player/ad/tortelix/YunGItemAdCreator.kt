/*
 * A native list-item creator that delays each request through the handler. Requests of type
 * ad_related_open that arrive in quick succession are spread out by a delay shared across all
 * instances. Each run may arm a one-second timeout that reports onAdFailed, and once it fires,
 * results that arrive late are dropped.
 */
package com.quamevan.player.ad.tortelix

import android.content.Context
import android.view.ViewGroup

import com.quamevan.player.ad.R
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener

import java.util.ArrayList

open class YunGItemAdCreator(adInfo: AdInfo?, adListener : OnAdDisplayListener?) : YunGNativeAdCreator(adInfo, adListener) {

    /**
     * Reset to false at each run and set by the timeout; while it is true, onAdRecieved discards
     * incoming ads.
     */
    @Volatile
    private var timeOut = false

    private val delay = 500

    private val timeOutRunnable: Runnable = object :Runnable {
        override fun run() {
            timeOut = true
            if (adListener != null) {
                adListener.doSomething("onAdFailed","Time out to get ad!")
            }
        }
    }

    /**
     * A fixed wrapper instance lets removeCallbacks cancel a pending create even though its inner
     * action is swapped on every createAdImpl call.
     */
    private class CreateRunnable : Runnable {
        var actRunnable: Runnable? = null

        override fun run() {
            actRunnable?.run()
        }
    }

    private  val  createRunnable = CreateRunnable()

    /**
     * Cancels any pending create and timeout so that neither runs after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler?.removeCallbacks(createRunnable)
        handler?.removeCallbacks(timeOutRunnable)
    }

    /**
     * Removes the timeout first, so an ad that arrives in time cannot be followed by a failure
     * report.
     */
    override fun onAdRecieved(adType: String?, ads: ArrayList<*>?) {
        handler?.removeCallbacks(timeOutRunnable)
        if (!timeOut) {
            super.onAdRecieved(adType, ads)
        }
    }

    override fun getAdID(): String {
        return Constants.NATIVE_SMALL_LIST
    }

    /**
     * Type 0 uses the video item layout; every other type uses yg_item_bref.
     */
    override fun getLayoutId(type: Int):Int {
        return when(type) {
            0 -> R.layout.yg_native_ad_video_item
            1 -> R.layout.yg_item_bref
            else -> R.layout.yg_item_bref
        }
    }

    override fun reqCount():Int {
        return super.reqCount()
    }

    /**
     * Example: the previous call was 300 ms ago (under 750 ms) with type ad_related_open, so
     * delayTime goes from 0 to 500 and a third such call raises it to 1000.
     */
    override fun createAdImpl(context: Context, viewGroup: ViewGroup) {
        val last = lastCreateTime
        lastCreateTime = System.currentTimeMillis()
        // Stagger related ads requested in quick succession
        if (adInfo?.type == "ad_related_open"
            && System.currentTimeMillis() - last < delay * 1.5 ) {
            delayTime += delay
        }
        createRunnable.actRunnable = object : Runnable {
            override fun run() {
                // Each run gives back one step: 1000 becomes 500, and 300 drops to 0 because it is
                // below the 500 step.
                delayTime = if (delayTime >= delay) {
                    delayTime - delay
                }else {
                    0
                }
                // Read before the superclass call so the check below sees the state from before
                // this request.
                val wasCreated = created
                timeOut = false
                super@YunGItemAdCreator.createAdImpl(context, viewGroup)
                // Because shouldReuse is always true here, the timeout is skipped only when a
                // creation already exists and is under 15 minutes old.
                if (!shouldReuse() || !wasCreated  || !isValid()) {
                    handler?.postDelayed(timeOutRunnable, 1000)
                }
            }
        }
        // Uses the delayTime value at posting time; the decrement happens later, when the runnable
        // runs.
        handler?.postDelayed(createRunnable, delayTime)
    }

    override fun shouldReuse(): Boolean {
        return true
    }

    companion object {
        /**
         * Shared by every instance, so a request in one list delays the next request in any other
         * list.
         */
        @Volatile
        public var delayTime:Long = 0
        public var lastCreateTime: Long = 0
    }
}

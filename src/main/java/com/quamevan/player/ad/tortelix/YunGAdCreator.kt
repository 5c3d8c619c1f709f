/*
 * Base class for the ad creators. createAd resets the creation time, makes a Handler, keeps the
 * context behind a SoftReference and then calls the subclass's createAdImpl. isValid reports
 * whether that creation is less than 15 minutes old, and the lifecycle hooks do nothing unless a
 * subclass overrides them.
 */
package com.quamevan.player.ad.tortelix

import android.content.Context
import android.os.Handler
import android.view.ViewGroup

import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener

import java.lang.ref.SoftReference

abstract class YunGAdCreator (val adInfo: AdInfo?, var listener: OnAdDisplayListener?) {

    private var createTime: Long = System.currentTimeMillis()

    open fun onResume()  {

    }
    open fun onPause() {

    }
    open fun onStop() {

    }
    open fun onStart() {

    }
    open fun onDestroy() {

    }

    open fun isValid(): Boolean {
        // 15 * 60 * 1000 = 900000 ms. createTime is also set at construction, so a creator counts
        // as valid even before createAd runs.
        return (System.currentTimeMillis() - createTime < 15 * 60 * 1000)
    }

    internal var softCtx:SoftReference<Context>? = null
    internal var handler : Handler? = null

    abstract fun getAdID(): String
    abstract fun createAdImpl(context: Context, viewGroup: ViewGroup)
    fun createAd( context: Context, viewGroup: ViewGroup) {
        // The no-argument Handler binds to the calling thread's Looper, so createAd must run on a
        // thread that has one, such as the main thread.
        handler = Handler()
        createTime = System.currentTimeMillis()
        softCtx = SoftReference(context)
        createAdImpl(context, viewGroup)
    }
}

/*
 * Adapts the host AdContainer to the YunG creators. Each create*AdContainer call stores one
 * creator subclass in creator. setParentView then starts loading into the given view through
 * createAd, using that view's context. onStart, onStop and onDestroy are passed on to whichever
 * creator is current. The splash, pre, pref and pause methods always replace the creator, while
 * the rec, list and SV methods keep any creator already present.
 */
package com.quamevan.player.ad.tortelix

import android.content.Context
import android.view.ViewGroup

import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.util.AdContainer

class YunGContainer (adInfo: AdInfo) : AdContainer(adInfo){

    /**
     * Holds a single creator, so a later create* call on the same container replaces or reuses it
     * and does not add a second one.
     */
    var creator: YunGAdCreator? = null
    var viewGroup: ViewGroup?= null
    override fun initPlugin(): Boolean {
        return true
    }

    override fun getSdkName(): String {
        return "5.81"
    }

    override fun getSdkVer(): String {
        return "1"
    }

    override fun createSplashAdContainer(context: Context): Boolean {
        creator = YunGSpCreator(getAdInfo(), listener)
        return true
    }

    override fun createRecItemAdContainer(context: Context): Boolean {
        // When a creator already exists, valid or expired, it is kept: an expired one returns
        // here, and a valid one passes the null check below unchanged.
        if (creator != null && creator?.isValid() != true) {
            return true
        }
        // The null check inside the lock stops two threads from each assigning a new creator.
        synchronized(this) {
            if (creator == null) {
                creator = YunGRecAdCreator(adInfo = getAdInfo(), listener = listener)
            }
        }
        return true
    }

    override fun createPlayRefAdContainer(context: Context): Boolean {
        creator = YunGPrefAdCreator(adInfo = getAdInfo(), listener = listener)
        return true
    }

    override fun createPauseAdContainer(context: Context): Boolean {
        creator = YunGPauseAdCreator(adInfo = getAdInfo(), listener = listener)
        return true
    }

    override fun createPreAdContainer(context: Context): Boolean {
        creator = YunGPreAdCreator(adInfo = getAdInfo(), listener = listener)
        return true
    }

    override fun createListItemAdContainer(context: Context): Boolean {
        if (creator != null && creator?.isValid() != true) {
            return true
        }
        synchronized(this) {
            if (creator == null) {
                creator = YunGItemAdCreator(adInfo = getAdInfo(), adListener = listener)
            }
        }
        return true
    }

    override fun createSVItemAdContainer(context: Context): Boolean {
        if (creator != null && creator?.isValid() != true) {
            return true
        }
        synchronized(this) {
            if (creator == null) {
                creator = YunGSvAdCreator(adInfo = getAdInfo(), listener = listener)
            }
        }
        return true
    }

    override fun setParentView(view: ViewGroup) {
        // Does nothing unless a create* method ran first, because creator is still null.
        creator?.createAd(view.context, view)
    }
    override fun onDestroy() {
        // The container's own teardown runs first, then the creator removes its pending callbacks.
        super.onDestroy()
        creator?.onDestroy()
    }

    override fun onStop() {
        creator?.onStop()
    }

    override fun onStart() {
        creator?.onStart()
    }
}

/*
 * Loads a third-party ad into each ad slot by keeping one creator object, whose class is chosen by
 * the slot method that was called. Each slot method returns false when adInfo is null and true
 * otherwise. Every slot except splash and pre-roll keeps the current creator unless it is null or
 * reports isFailed(). setParentView and close go to whichever creator was stored last, so they do
 * nothing until a slot method has run.
 */
package com.quamevan.player.ad.bd

import android.content.Context
import android.view.ViewGroup

import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.util.AdContainer

class ByteDanceAdContainer(adInfo: AdInfo?) : AdContainer(adInfo) {
    /**
     * The only creator in the container; each new one replaces the last, so only the newest ad is
     * attached or closed.
     */
    private var bdAdCreator:BDAdCreator? = null
    override fun getSdkName(): String {
        return "ByteDance"
    }

    override fun getSdkVer(): String {
        return "1.9.9.1"
    }

    override fun initPlugin(): Boolean {
        return true
    }

    override fun createRecItemAdContainer(context: Context): Boolean {
        if (adInfo != null) {
            // A creator that exists and has not failed is kept, so repeat calls don't start
            // another load.
            if (bdAdCreator != null && !bdAdCreator!!.isFailed()) {
                //no need to configure
            } else {
                synchronized(this) {
                    bdAdCreator = BDRecAdCreator(adInfo)
                    bdAdCreator?.createAd(context, listener)
                }
            }
            return true
        }
        return false
    }

    override fun createSplashAdContainer(context: Context): Boolean {
        if (adInfo != null) {
            synchronized(this) {
                // Splash always replaces the stored creator, even one that is still loading or
                // showing.
                bdAdCreator = BDSpAdCreator(adInfo)
                bdAdCreator?.createAd(context, listener)
            }
            return true
        }
        return false
    }

    override fun createPreAdContainer(context: Context): Boolean {
        if (adInfo != null) {
            synchronized(this) {
                bdAdCreator = BDPreAdCreator(adInfo)
                bdAdCreator?.createAd(context, listener)
            }
            return true
        }
        return false
    }

    override fun createPlayRefAdContainer(context: Context): Boolean {
        if (adInfo != null) {
            if (bdAdCreator != null && !bdAdCreator!!.isFailed()) {
                //no need to configure
            } else {
                synchronized(this) {
                    // Checked again inside the lock so that two threads that both saw a missing or
                    // failed creator build only one.
                    if (bdAdCreator == null || bdAdCreator!!.isFailed()) {
                        bdAdCreator = BDItemAdCreator(adInfo)
                        bdAdCreator?.createAd(context, listener)
                    }
                }
            }
            return true
        }

        return false
    }

    override fun createListItemAdContainer(context: Context): Boolean {
        if (adInfo != null) {
            if (bdAdCreator != null && !bdAdCreator!!.isFailed()) {
                //no need to configure
            } else {
                synchronized(this) {
                    if (bdAdCreator == null || bdAdCreator!!.isFailed()) {
                        bdAdCreator = BDItemAdCreator(adInfo)
                        bdAdCreator?.createAd(context, listener)
                    }
                }
            }
            return true
        }

        return false
    }

    override fun createVideoFloatAdContainer(context: Context):Boolean {
       // Uses the base behaviour; this container has no creator for this slot.
       return super.createVideoFloatAdContainer(context)
    }

    override fun createBannerAdContainer(context: Context):Boolean {
       return super.createBannerAdContainer(context)
    }

    override fun createFullScreenAdContainer(context: Context):Boolean {
       return super.createFullScreenAdContainer(context)
    }

    override fun createVideoAdContainer(context: Context):Boolean {
       return super.createVideoAdContainer(context)
    }

    override fun createSVItemAdContainer(context: Context): Boolean {
        if (adInfo != null) {
            if (bdAdCreator != null && !bdAdCreator!!.isFailed()) {
                //no need to configure
            }  else {
                synchronized(this) {
                    if (bdAdCreator == null || bdAdCreator!!.isFailed()) {
                        // Short-video items get their own creator class but follow the same reuse
                        // rule as list items.
                        bdAdCreator = BDSVAdCreator(adInfo)
                        bdAdCreator?.createAd(context, listener)
                    }
                }
            }
            return true
        }

        return false
    }

    override fun setParentView(view: ViewGroup) {
        // Does nothing if no slot method has stored a creator yet.
        bdAdCreator?.setParentView(view)
    }

    override fun close() {
        // The ad is closed before the base cleanup runs.
        bdAdCreator?.closeAd()
        super.close()
    }
}

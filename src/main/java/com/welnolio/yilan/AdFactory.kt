/*
 * Holds global ad settings and a replaceable AdCreator. createAd delegates to whichever creator is
 * set, which by default returns a new DefaultAd.
 */
package com.welnolio.yilan

class AdFactory {

    companion object {
        var enable = false
        var adCreator: AdCreator = object : AdCreator {
            override fun createAd(): AdInterface {
                return DefaultAd()
            }
        }

        var adInterval = 2

        fun createAd(): AdInterface {
            return adCreator.createAd()
        }

    }
}

/*
 * Supplies AdInterface instances, and AdFactory delegates each createAd call to one of these.
 */
package com.welnolio.yilan

interface AdCreator {
    fun createAd(): AdInterface
}

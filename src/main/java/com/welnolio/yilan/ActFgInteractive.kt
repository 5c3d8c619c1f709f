/*
 * Declares hooks for delivering a new activity intent and for handling a back press, which returns
 * a Boolean.
 */
package com.welnolio.yilan

import android.content.Intent

interface ActFgInteractive {
    fun onNewActIntent(intent: Intent)
    fun onBackPressed():Boolean
}

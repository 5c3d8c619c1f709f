/*
 * Callback ShareRecUtil invokes once the caller's flow may go on.
 */
package com.quamevan.player.recommend.sharerec

interface ShareTipClickListener {
    fun action()
}

/*
 * Ad callback that ignores every action and returns null.
 */
package com.quamevan.player.play.controller

import com.quamevan.player.common.ad.controller.AdCallback

object NoOpAdCallback: AdCallback {
    override fun doSomething(action: String?, params: Array<out Any>?): Void? {
        return null
    }
}

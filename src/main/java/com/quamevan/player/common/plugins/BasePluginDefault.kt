/*
 * Merges BasePlugin and BasePluginInterface into one abstract base; all four methods stay
 * abstract, so every concrete subclass must implement each of them, including doSomeThing.
 */
package com.quamevan.player.common.plugins

import com.quamevan.player.common.VideoUtil

abstract class BasePluginDefault : BasePlugin, BasePluginInterface {
    abstract override fun getVersionCode(): Int
    abstract override fun getOriginDrawable(origin: String): String?
    abstract override fun parse(url: String, source: String): VideoUtil.VideoInfo?
    abstract override fun doSomeThing(vararg arg: Any): Any?
}

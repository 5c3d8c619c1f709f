/*
 * Plugin contract: a version code, an origin-to-string lookup, and parsing a url plus source into
 * VideoInfo.
 */
package com.quamevan.player.common.plugins

import com.quamevan.player.common.VideoUtil

interface BasePlugin {
    fun getVersionCode(): Int
    fun getOriginDrawable(origin: String): String?
    fun parse(url: String, source: String): VideoUtil.VideoInfo?
}

/*
 * Builds report fields for a live play event. These are the milliseconds elapsed since this object
 * was created, a pipe-joined memo of the plugin version and formatted times, and a fixed live
 * flag.
 */
package com.quamevan.player.discovery.live

import com.quamevan.player.common.TextUtil
import com.quamevan.player.common.plugins.PluginMidWareManager
import com.quamevan.player.utils.VideoBaseInfoReportUtil

class LiveDurationExt : VideoBaseInfoReportUtil.PlayExt() {
    var initPos = 0L
    var videoDuration = 0L
    var videoCurrentPos = 0L
    override fun getReportPath(): String {
        return "playurl"
    }

    /**
     * This is captured at construction, so each toMap call reports the time from creation up to
     * that call.
     */
    private val beginTime = System.currentTimeMillis()

    private var pluginVersion = 0L

    override fun toMap(event: VideoBaseInfoReportUtil.TjEvent): Map<String, Any> {
        val duration = System.currentTimeMillis() - beginTime
        val map = getBaseMap(event)
        map["play_duration"] = duration
        // The order is plugin version code, videoDuration, videoCurrentPos and initPos, each time
        // formatted by TextUtil.
        map["vMemo"] = "${PluginMidWareManager.getPluginVersionCode()}|${TextUtil.formatPlayTime(videoDuration)}|${TextUtil.formatPlayTime(videoCurrentPos)}|${TextUtil.formatPlayTime(initPos)}"
        map["isLive"] = "1"
        return map
    }
}

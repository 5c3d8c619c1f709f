/*
 * Resolves a web page play URL into playable links and picks among them. pickRealUrl parses the
 * page under a caller-supplied lock and, on success, passes the parser's extra data to the event.
 * pickQuality and pickQualities read the parsed results, keeping only the first play link of each
 * entry. resolveConcat then points the event at a concat file path.
 */
package com.quamevan.player.play.controller

import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.VideoUtil
import com.quamevan.player.common.plugins.NewVideoInfo
import com.quamevan.player.common.plugins.NewVideoInfoResult
import com.quamevan.player.common.plugins.PluginMidWareManager
import com.quamevan.player.paly.PlayVideoEvent
import java.io.File
import java.util.LinkedHashMap
import java.util.concurrent.locks.Lock

class HttpUrlHelper {
    companion object {
        fun pickRealUrl(playUrl: String, source: String, event: PlayVideoEvent,
                        videoParserLock: Lock): NewVideoInfo? {
            var videoParseResult: NewVideoInfo? = null
            try {
                // The lock covers only the parse and is released in finally, so callers sharing it
                // parse one at a time; an exception leaves the result null.
                videoParserLock.lock()
                videoParseResult = VideoUtil.parserWebPageDefault(playUrl, source)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                videoParserLock.unlock()
            }
            // A code of 0 means success; on null or any other code, the parser's error text is
            // logged, or a fixed code when that text is null, and the result is still returned.
            if (null != videoParseResult && videoParseResult.code == 0) {
                event.pickUpExtra(videoParseResult.extra)
            } else {
                LogUtil.d(videoParseResult?.error ?: "E_CODE_PARSER_PG_UNKNOWN", playUrl, source)
            }
            return videoParseResult
        }

        fun pickQuality(quality: String, newVideoInfo: NewVideoInfo): Pair<String, String> {
            val results = newVideoInfo.result
            val list = results.filter { it -> it.quality == quality }
            val qualities = list.map { it -> Pair(it.quality, it.playlink.first()) }
            // first() throws NoSuchElementException when no entry has the requested quality.
            return qualities.first()
        }

        fun resolveConcat(quality: String, url: String, event: PlayVideoEvent): PlayVideoEvent {
            val filePath = PluginMidWareManager.pullAwayConcat(url, UtilBase.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "play.concat")
            event.quality = quality
            event.setPlayUrl(filePath, filePath, event.originUrl, event.isLocalPath)
            event.setGroupFlag(0)
            return event
        }

        fun pickQualities(videoInfo: NewVideoInfo): LinkedHashMap<String, String> {
            val qualityMap = LinkedHashMap<String, String>()
            val results = videoInfo.result
            val qualities = results.map { it -> Pair(it.quality, it.playlink.first()) }
            // Entries keep the result order; for qualities A, B, A the map has two keys, and A
            // keeps its first position but maps to the third entry's link.
            qualityMap.putAll(qualities)
            return qualityMap
        }
    }
}

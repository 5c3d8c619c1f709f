package com.quamevan.player.play.controller

import android.os.Handler
import com.me.jpacg.videoproxy.PlayProxyManager
import java.net.ServerSocket

class PlayWithProxyListener(private val playerOperator: PlayerOperator, private val playUrl: String, private val position: Long, private val headers: Map<String, String>?, private val forcePlay: Boolean, private val handler: Handler) : PlayProxyManager.ProxyListener {
    override fun onProxyError(code: Int, msg: String) {
        // Any proxy failure falls back to playing the original URL directly.
        playerOperator.play(playUrl, position, headers, forcePlay)
    }

    override fun onProxyServerCreated(server: ServerSocket) {
        // Waits 500 ms, then uses the server only if it is still open; if closed, it falls back
        // with code 1002.
        handler.postDelayed(Runnable {
            if (server.isClosed) {
                onProxyError(1002, "")
                return@Runnable
            }
            val url = "http://127.0.0.1:" + server.localPort + "/hello/index.m3u8"
            playerOperator.play(url, position, headers, forcePlay)
        } , 500)
    }
}

/*
 * Holds a shared single-thread executor and the Futures of play-proxy tasks submitted to it.
 * ProxyListener is the callback for server creation and errors. stopPlayProxies cancels unfinished
 * tasks and drops them from the list; finished ones stay listed.
 */
package com.me.jpacg.videoproxy

import java.net.ServerSocket
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class PlayProxyManager {
    interface ProxyListener {

        fun onProxyServerCreated(server: ServerSocket)

        fun onProxyError(code: Int, msg: String)
    }

    companion object {
        var playProxyService: ExecutorService =
            Executors.newSingleThreadExecutor()
        val playProxies: MutableList<Future<*>> = mutableListOf()
        fun stopPlayProxies() {
            // collect first so removing from the list does not break the iteration
            playProxies
                .asSequence()
                .filterNot { it.isDone || it.isCancelled }
                .toList()
                .forEach {
                    // With false, a task already running is not interrupted; queued ones will not
                    // start.
                    it.cancel(false)
                    playProxies.remove(it)
                }
        }
    }

}

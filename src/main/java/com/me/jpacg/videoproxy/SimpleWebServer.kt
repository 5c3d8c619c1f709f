package com.me.jpacg.videoproxy

import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket

/**
 * A small HTTP server on 127.0.0.1 (port 0: any free port). run() opens the server socket, hands it
 * to the listener, then accepts connections until close(); each connection is served on its own
 * thread by handle(), then closed. A failure to open or accept is reported as E_SOCKET_IO.
 */
open class SimpleWebServer(private val port: Int, private val proxyListener: PlayProxyManager.ProxyListener) : Runnable {
    private var server: ServerSocket? = null

    override fun run() {
        try {
            val server = ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"))
            this.server = server
            proxyListener.onProxyServerCreated(server)
            while (!server.isClosed) {
                val socket = server.accept()
                Thread {
                    try {
                        handle(socket)
                    } finally {
                        socket.close()
                    }
                }.start()
            }
        } catch (e: IOException) {
            // close() ends the loop quietly; any other failure goes to the listener.
            if (server?.isClosed != true) {
                proxyListener.onProxyError(ProxyError.E_SOCKET_IO, "${e.message}")
            }
        }
    }

    open fun handle(socket: Socket?) {
    }

    fun close() {
        server?.close()
    }
}

/*
 * Error codes offset from E_BASE: socket I/O is 1001, closed 1002.
 */
package com.me.jpacg.videoproxy

class ProxyError {
    companion object {
        const val E_BASE = 1000

        const val E_SOCKET_IO = E_BASE + 1

        const val E_SOCKET_CLOSED = E_BASE + 2
    }
}

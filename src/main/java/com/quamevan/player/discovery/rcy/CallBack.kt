/*
 * Reports either loaded list items, which may be null, or an error code and message.
 */
package com.quamevan.player.discovery.rcy

interface CallBack {
    fun onDataInitialized(data: List<ListItem>?)
    fun onError(code: Int, msg: String)
}

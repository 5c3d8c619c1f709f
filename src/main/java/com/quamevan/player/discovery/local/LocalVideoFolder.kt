/*
 * Groups videos under one folder path, with count and size defaulting to zero.
 */
package com.quamevan.player.discovery.local

data class LocalVideoFolder(
    var path: String,
    var name: String,
    var count: Int = 0,
    var size: Long = 0,
    val videos: MutableList<LocalVideo> = mutableListOf()
)

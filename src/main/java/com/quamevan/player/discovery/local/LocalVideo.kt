/*
 * One media entry with path, name, date, duration, display text, size, and an image/video type
 * code.
 */
package com.quamevan.player.discovery.local

data class LocalVideo(
    var path: String,
    var name: String,
    var type: Type?,
    var date: String,
    var duration: Long,
    var ratio: String,
    var size: Long = 0
) {
    enum class Type(val code: Int) {
        Image(0),
        Video(1),
    }
}

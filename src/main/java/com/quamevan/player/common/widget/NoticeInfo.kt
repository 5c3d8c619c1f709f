/*
 * Holds a notice response: a status code, a message, and a data block with the notice's id, name
 * and URL.
 */
package com.quamevan.player.common.widget

class NoticeInfo(
        var code: Int,
        var msg: String,
        var data: Data
) {
    data class Data(
            var id: Int,              //公告id
            var noticeName: String,   //公告名称
            var noticeUrl: String,    //公告网址
    )
}

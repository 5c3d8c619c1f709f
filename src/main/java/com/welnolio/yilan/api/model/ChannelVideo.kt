/*
 * Models one video as returned by the channel list, timeline and search endpoints, and also serves
 * as a list row through AbsListItem.
 */
package com.welnolio.yilan.api.model

import android.databinding.ObservableField
import com.quamevan.player.discovery.rcy.AbsListItem

/**
 * data and viewType go only to AbsListItem's constructor; viewType defaults to 0.
 */
class ChannelVideo(var video_id: String,
                   var title: String,
                   var tags: String,
                   var category: String,
                   var is_choice: Int,
                   var h5_url: String,
                   var image: String,
                   var duration: Long,
                   var provider: VideoProvider,
                   var publish_date: String,
                   var video_w: Int,
                   var video_h: Int,
                   var play_num: Long,
                   var like_num: Long,
                   var create_time: Long,
                   var update_time: Long,
                   data: Any?,
                   viewType: Int = 0) : AbsListItem<Any>(data, viewType) {
    /**
     * Starts with no value, and this class never fills it from title, so it stays empty until
     * other code sets it.
     */
    var obsTitle = ObservableField<String>()

}

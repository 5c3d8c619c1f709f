package com.quamevan.player.filter.channel.discover

/**
 * A cell of the channel grid: its view type (1 channel, 2 ranking / discover group, 3 placeholder,
 * 4 divider line) and what it shows.
 */
class ChannelListItem(type: Int, data: Any) : AbsChaListItem<Any>(type, data) {
    override fun getViewType(): Int = type
}

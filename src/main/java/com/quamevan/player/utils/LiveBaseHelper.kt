/*
 * Seeds the user database with the recommended live channels and reconciles later recommendation
 * responses with the channels the user has customised. The recommendation JSON from
 * LiveUtil.recommend is parsed with Gson into a ChannelResponse, and the convert functions map its
 * categories and channels onto database beans. The user's saved channels are read through
 * UserDBHelper into a map from category id to channels. That map is split into removed (state 1)
 * and added (state 0) channel-id sets. filterChannel and getAddedLiveCategories use those sets to
 * decide which response channels are shown or reported.
 */
package com.quamevan.player.utils

import android.content.Context
import com.quamevan.player.common.LogUtil
import com.quamevan.player.live.Channel
import com.quamevan.player.live.ChannelCategory
import com.quamevan.player.live.ChannelResponse
import com.google.gson.Gson
import com.me.jpacg.jsload.utils.LiveUtil
import com.altevia.player.db.user.UserDBHelper
import com.altevia.player.db.user.bean.LiveCategory
import com.altevia.player.db.user.bean.LiveChannel

class LiveBaseHelper {

    companion object {
        // 数据库中没有频道时，把推荐的直播频道全部插入数据库中
        fun insertAllRecommendChannels(context: Context) {
            // Seeding runs only while the channel table is empty, so later calls leave existing
            // user choices untouched.
            if (UserDBHelper.queryChannelsCount() == 0L) {
                try {
                    val contents: String? =
                        LiveUtil.recommend(context)
                    // Any parse or database exception is caught below and logged, so a bad
                    // response leaves the table empty and the next call tries again.
                    val channelResponse = Gson()
                        .fromJson(contents, ChannelResponse::class.java)
                    val channels: MutableMap<LiveCategory, MutableList<LiveChannel>> =
                        mutableMapOf()
                    for (category in channelResponse.channelCategories) {
                        // A null conversion uses break, which ends the whole category loop rather
                        // than skipping one category; the same applies to channels in the inner
                        // loop.
                        val dbCategory: LiveCategory = convert(category) ?: break // 格式转换
                        channels[dbCategory] = mutableListOf()
                        for (channel in category.channels) {
                            val dbChannel: LiveChannel = convert(
                                channel,
                                dbCategory.id
                            ) ?: break
                            channels[dbCategory]?.add(dbChannel)
                        }
                    }
                    // All categories and their channels are written in one call after the whole
                    // map has been built.
                    UserDBHelper.addChannels(channels)
                } catch (ex: Exception) {
                    LogUtil.e(ex)
                }
            }
        }

        /**
         * Builds a fresh database category with state 0, the value the filtering code reads as
         * added. A null input gives null.
         */
        fun convert(category: ChannelCategory?): LiveCategory? {
            if (category != null) {
                return LiveCategory().apply {
                    this.id = category.id
                    this.device_mask = category.deviceMask
                    this.name = category.chineseName
                    this.type = category.type
                    this.state = 0
                }
            } else {
                return null
            }
        }

        /**
         * Returns null when either the channel or the category id is null; otherwise the bean gets
         * state 0 and the given category id.
         */
        fun convert(channel: Channel?, categoryId: Long?): LiveChannel? {
            if (channel != null && categoryId != null) {
                return LiveChannel().apply {
                    this.id = channel.channelId
                    this.icon = channel.icon
                    this.name = channel.name
                    this.num = channel.channelNum
                    this.ad_image = channel.adImg
                    this.ad_image_height = channel.adImgHeight
                    this.ad_image_width = channel.adImgWidth
                    this.area = channel.channelArea
                    this.device_mask = channel.deviceMask
                    this.categoryId = categoryId
                    this.corner_image = channel.cornerImg
                    this.delay_day = channel.delayDay
                    this.is_time_shift = channel.isTimeShift
                    this.is_vip = channel.isVip
                    this.state = 0
                }
            } else {
                return null
            }
        }

        // 过滤
        fun filterChannel(context: Context, channelResponse: ChannelResponse?)
                : ChannelResponse? {
            // Changes the response in place and returns it. Take a customised category with A
            // (fixed), B and C, where C is in the user's added set: it keeps [A, C]. With nothing
            // added it keeps only [A], which is emptied and dropped, and A is remembered as the
            // lead channel list.
            if (channelResponse != null) {
                // 获取用户设置的频道
                val userSettingChannel = getUserSettingsChannel()

                val minusChannels: Map<Long, HashSet<String>> = getMinusChannels(userSettingChannel)
                val plusChannels: Map<Long, HashSet<String>> =
                    getPlusChannels(userSettingChannel, minusChannels)
                var leadCategory: ChannelCategory? = null
                val leadChannels = mutableListOf<Channel>()
                for (category in channelResponse.channelCategories) {
                    // Categories the user has saved settings for are customised; all others keep
                    // only their fixed channels.
                    if (userSettingChannel[category.id] != null) { // 用户自定义
                        val fixChannels = category.channels.filter { it.fixed != 0 }
                        // 固定频道加上用户添加的频道，保持原有顺序
                        val shownChannels = category.channels.filter {
                            it.fixed != 0 || (plusChannels[category.id]?.contains(it.channelId) ?: false)
                        }
                        // Only the last customised category that has fixed channels is remembered,
                        // because each later match clears and refills the lead list.
                        if (fixChannels.isNotEmpty()) {
                            leadCategory = category
                            leadChannels.clear()
                            leadChannels.addAll(fixChannels)
                        }
                        // A category whose shown list holds no more than its fixed channels is
                        // emptied, so the next filter removes it.
                        category.channels = if (shownChannels.size > fixChannels.size) shownChannels else mutableListOf()
                    } else {
                        category.channels = category.channels.asSequence()
                            .filter { it.fixed != 0 }.toMutableList()
                    }
                }
                // A category survives if it has channels and either holds a non-fixed channel or
                // is not customised.
                channelResponse.channelCategories =
                    channelResponse.channelCategories
                    .filter { (it.channels?.size ?: 0) > 0
                            && (it.channels.any { it.fixed == 0} || userSettingChannel[it.id] == null) }
                // Only when filtering removed every category is the remembered lead category put
                // back, refilled with its fixed channels.
                if (channelResponse.channelCategories.isNullOrEmpty()) {
                    val filterCategories = channelResponse.channelCategories.toMutableList()
                    leadCategory?.let {
                        it.channels.addAll(leadChannels)
                        filterCategories.add(it)
                    }
                    channelResponse.channelCategories = filterCategories
                }
                return channelResponse
            } else {
                return null
            }
        }

        // 获取用户设置频道
        private fun getUserSettingsChannel(): MutableMap<Long, MutableList<LiveChannel>> {
            val userSettingsChannel = mutableMapOf<Long, MutableList<LiveChannel>>()
            val dbUserSettingChannels = UserDBHelper.queryChannels()
            dbUserSettingChannels?.asSequence()
                ?.forEach {
                    val id = it.id
                    // Duplicate category ids from the database have their channel lists merged
                    // under one key.
                    val value = userSettingsChannel.getOrPut(it.id) {
                        mutableListOf()
                    }.apply {
                        it.channels.asSequence().forEach { this.add(it) }
                    }
                    userSettingsChannel[id] = value
                }
            return userSettingsChannel
        }

        // 获取用户移除（去掉）的频道
        private fun getMinusChannels(userSettingsChannel: Map<Long, List<LiveChannel>>)
                : MutableMap<Long, HashSet<String>> {
            val minusChannels = mutableMapOf<Long, HashSet<String>>()
            for (key in userSettingsChannel.keys) {
                minusChannels[key] = hashSetOf()
            }
            for (item in userSettingsChannel) {
                // Channels with state 1 count as removed; every customised category gets a set,
                // even an empty one.
                val minusChannel = item.value.filter { it.state == 1 }
                for (it in minusChannel) {
                    minusChannels[item.key]?.add(it.id)
                }
            }
            return minusChannels
        }

        // 获取用户添加的频道
        private fun getPlusChannels(
            userSettingsChannel: Map<Long, List<LiveChannel>>,
            minusChannels: Map<Long, HashSet<String>>
        ): MutableMap<Long, HashSet<String>> {
            val plusChannels = mutableMapOf<Long, HashSet<String>>()
            for (item in userSettingsChannel) {
                plusChannels[item.key] = plusChannels[item.key] ?: hashSetOf()
                // Channels with state 0 count as added to their category.
                val plusChannel = item.value.filter { it.state == 0 }
                for (it in plusChannel) {
                    plusChannels[item.key]?.add(it.id)
                }
            }
            return plusChannels
        }

        // 获取添加的分类
        fun getAddedLiveCategories(response: ChannelResponse
        ): MutableMap<Long, MutableList<String>>? {
            val addedLiveCategories
                    : MutableMap<Long, MutableList<String>> = mutableMapOf()

            // 用户设置频道
            val userSettingChannels = getUserSettingsChannel()

            val minusChannels : MutableMap<Long, HashSet<String>> = getMinusChannels(userSettingChannels)
            val plusChannels : MutableMap<Long, HashSet<String>> = getPlusChannels(userSettingChannels, minusChannels)
            for (category in response.channelCategories) {
                // Only response channels whose id is in the category's added set are collected. A
                // category appears in the result only if at least one channel matches, and the map
                // is never null.
                val addedChannel = category.channels.filter { plusChannels[category.id]?.contains(it.channelId)?: false }
                for (it in addedChannel) {
                    addedLiveCategories.getOrPut(category.id) {
                        mutableListOf<String>()
                    }.apply {
                        addedLiveCategories[category.id]?.add(it.channelId)
                    }
                }
            }
            return addedLiveCategories
        }

        // 获取推荐频道
        fun getRecommend(context: Context): ChannelResponse? {
            val contents: String? = LiveUtil.recommend(context)
            // Gson returns null for a null string, so a missing recommendation gives a null
            // response instead of an exception.
            return Gson()
                .fromJson(contents, ChannelResponse::class.java)
        }

        // 从频道中只选择不固定的部分
        fun pickNotFixedChannels(context: Context?, channelResponse: ChannelResponse)
                : ChannelResponse? {
            for (category in channelResponse.channelCategories) {
                // Every non-fixed channel is kept, whatever the user has set, and categories left
                // empty are then dropped.
                category.channels = category.channels.asSequence().filter {
                    it.fixed == 0
                }.toMutableList()
            }
            channelResponse.channelCategories = channelResponse.channelCategories.asSequence().filter {
                it.channels.size > 0
            }.toList()
            return channelResponse
        }
    }
}

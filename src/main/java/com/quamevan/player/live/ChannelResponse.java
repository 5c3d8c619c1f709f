package com.quamevan.player.live;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The live plugin's channel list (GM.list_v2, GM.recommend).
 */
public class ChannelResponse
{
    @SerializedName("ChannelCategories")
    public List<ChannelCategory> channelCategories;
}

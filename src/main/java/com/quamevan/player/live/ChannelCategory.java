package com.quamevan.player.live;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A category of live channels as the live plugin lists it.
 */
public class ChannelCategory
{
    @SerializedName("Id")
    public long id;
    @SerializedName("DeviceMask")
    public int deviceMask;
    @SerializedName("ChineseName")
    public String chineseName;
    @SerializedName("Type")
    public int type;
    @SerializedName("Channels")
    public List<Channel> channels;
}

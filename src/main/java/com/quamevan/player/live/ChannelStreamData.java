/*
 * Gson-mapped wrapper for the Stream list under the JSON key "channel_stream"; the list is null
 * when that key is absent.
 */
package com.quamevan.player.live;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelStreamData
{
    @SerializedName("channel_stream")
    public List<Stream> channelStream;

    public List<Stream> getChannelStream()
    {
        return channelStream;
    }

    public void setChannelStream(List<Stream> channelStream)
    {
        this.channelStream = channelStream;
    }

}

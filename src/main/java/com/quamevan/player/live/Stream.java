package com.quamevan.player.live;

import com.google.gson.annotations.SerializedName;

/**
 * One stream of a live channel as the live plugin lists it: its definition (the quality shown in
 * the stream picker) and its play URL.
 */
public class Stream
{
    @SerializedName("Definition")
    public String definition;
    @SerializedName("Url")
    public String url;

    public String getDefinition()
    {
        return definition;
    }
}

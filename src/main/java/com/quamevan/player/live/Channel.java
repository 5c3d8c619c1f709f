/*
 * Gson-mapped description of one live channel. Each annotated field is filled from the JSON key
 * named in its annotation. The public fields are also exposed through plain getters and setters
 * that read and write the same storage, so both access paths see the same value.
 */
package com.quamevan.player.live;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Channel
{
    @SerializedName("Id")
    public String channelId;
    @SerializedName("Num")
    public int    channelNum;
    @SerializedName("Name")
    public String name;
    @SerializedName("Area")
    public String channelArea;
    @SerializedName("Icon")
    public String icon;
    @SerializedName("CornerImage")
    public String cornerImg;
    @SerializedName("AdImage")
    public String adImg;
    @SerializedName("AdImageWidth")
    public int    adImgWidth;
    @SerializedName("AdImageHeight")
    public int    adImgHeight;
    /**
     * Kept as a raw int; nothing in this class reads or interprets its bits.
     */
    @SerializedName("DeviceMask")
    public int deviceMask;
    @SerializedName("IsTimeShift")
    public boolean isTimeShift;
    @SerializedName("IsVip")
    public boolean isVip;
    @SerializedName("DelayDay")
    public int     delayDay;

    /**
     * Like every other numeric field here, this stays 0 when the JSON omits the key, because Gson
     * leaves absent fields at their Java defaults.
     */
    @SerializedName("Fixed")
    public int fixed;


    /**
     * This is the only field without a SerializedName annotation, so Gson matches it by the field
     * name "streams" under the default naming policy. It is null, not an empty list, when that key
     * is missing.
     */
    public List<Stream> streams;

    public int getFixed()
    {
        return fixed;
    }

    public void setFixed(int fixed)
    {
        this.fixed = fixed;
    }

    public String getChannelId()
    {
        return channelId;
    }

    public void setChannelId(String channelId)
    {
        this.channelId = channelId;
    }

    public int getChannelNum()
    {
        return channelNum;
    }

    public void setChannelNum(int channelNum)
    {
        this.channelNum = channelNum;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getChannelArea()
    {
        return channelArea;
    }

    public void setChannelArea(String channelArea)
    {
        this.channelArea = channelArea;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public String getCornerImg()
    {
        return cornerImg;
    }

    public void setCornerImg(String cornerImg)
    {
        this.cornerImg = cornerImg;
    }

    public String getAdImg()
    {
        return adImg;
    }

    public void setAdImg(String adImg)
    {
        this.adImg = adImg;
    }

    public int getAdImgWidth()
    {
        return adImgWidth;
    }

    public void setAdImgWidth(int adImgWidth)
    {
        this.adImgWidth = adImgWidth;
    }

    public int getAdImgHeight()
    {
        return adImgHeight;
    }

    public void setAdImgHeight(int adImgHeight)
    {
        this.adImgHeight = adImgHeight;
    }

    public List<Stream> getStreams()
    {
        return streams;
    }

    public void setStreams(List<Stream> streams)
    {
        this.streams = streams;
    }

    public int getDeviceMask()
    {
        return deviceMask;
    }

    public void setDeviceMask(int deviceMask)
    {
        this.deviceMask = deviceMask;
    }

    /**
     * The boolean field and this getter share the name isTimeShift, which Java allows because
     * fields and methods live in separate namespaces.
     */
    public boolean isTimeShift()
    {
        return isTimeShift;
    }

    /**
     * The setter drops the "is" prefix, but Gson reads and writes the field directly, so the JSON
     * key is still "IsTimeShift" from the annotation.
     */
    public void setTimeShift(boolean timeShift)
    {
        isTimeShift = timeShift;
    }

    public boolean isVip()
    {
        return isVip;
    }

    public void setVip(boolean vip)
    {
        isVip = vip;
    }

    public int getDelayDay()
    {
        return delayDay;
    }

    public void setDelayDay(int delayDay)
    {
        this.delayDay = delayDay;
    }

}

/*
 * Holds one playback checkpoint and its tracking URLs. It is parcelled as second, then urls, in
 * that fixed order, and it can also be serialized inside ADEntity.
 */
package com.tortelix.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * A video play checkpoint: once playback passes second seconds, urls are reported (second is then
 * set to -1).
 */
public class VideoPlayPercentageEntity implements Parcelable, Serializable {
    public int second;
    public List<String> urls;

    public VideoPlayPercentageEntity() {
    }

    /**
     * The read order must match writeToParcel, and urls reads back as null when null was written.
     */
    protected VideoPlayPercentageEntity(Parcel in) {
        second = in.readInt();
        urls = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(second);
        dest.writeStringList(urls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * ADEntity passes this CREATOR to createTypedArrayList to rebuild its checkpoint list.
     */
    public static final Creator<VideoPlayPercentageEntity> CREATOR = new Creator<VideoPlayPercentageEntity>() {
        @Override
        public VideoPlayPercentageEntity createFromParcel(Parcel in) {
            return new VideoPlayPercentageEntity(in);
        }

        @Override
        public VideoPlayPercentageEntity[] newArray(int size) {
            return new VideoPlayPercentageEntity[size];
        }
    };
}

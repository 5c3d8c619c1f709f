package com.quamevan.player.common.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ad slot's settings, as the ad settings JSON gives them (Gson fills the fields by name):
 * whether the slot is on, the share of shows (percent), the app versions it applies to, the
 * minimum time between shows (interval, ms) and how long an ad stays (period, ms). The type is
 * the slot's key, set by AdManager.getAdInfo.
 */
public class AdInfo implements Parcelable {
    private String type;
    private boolean enable;
    private int percent;
    private int app_minver;
    private int app_maxver;
    private long interval;
    private long period;

    public AdInfo() {
    }

    protected AdInfo(Parcel in) {
        type = in.readString();
        enable = in.readByte() != 0;
        percent = in.readInt();
        app_minver = in.readInt();
        app_maxver = in.readInt();
        interval = in.readLong();
        period = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeInt(percent);
        dest.writeInt(app_minver);
        dest.writeInt(app_maxver);
        dest.writeLong(interval);
        dest.writeLong(period);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdInfo> CREATOR = new Creator<AdInfo>() {
        @Override
        public AdInfo createFromParcel(Parcel in) {
            return new AdInfo(in);
        }

        @Override
        public AdInfo[] newArray(int size) {
            return new AdInfo[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isEnable() {
        return enable;
    }

    public int getPercent() {
        return percent;
    }

    public int getApp_minver() {
        return app_minver;
    }

    public int getApp_maxver() {
        return app_maxver;
    }

    public long getInterval() {
        return interval;
    }

    public long getPeriod() {
        return period;
    }
}

/*
 * Carries one ad's texts, media, download state, flags and tracking URL lists between components,
 * as a Parcelable or as a Serializable. The parcel layout is positional: the Parcel constructor
 * reads exactly what writeToParcel writes, in the same order. Any field that is added, removed or
 * moved must change on both sides together. The six booleans travel as a single array, and both
 * sides share its index order.
 */
package com.tortelix.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One ad of the ad module: what AdActivity shows (a video with an HTML end card, or a page), what
 * DownUtil downloads, and the report_* tracking URL lists each event reports to.
 */
public class ADEntity implements Parcelable, Serializable {
    public String title;
    public String description;
    public String app_name;
    public String app_package;
    public String click_url;
    public String html_snippet;
    public String icon_src;
    public String mob_adlogo;
    public List<String> image_src;
    /** 2: the click downloads an app. */
    public int interaction_type;
    public double video_duration;
    /** Download progress in percent. */
    public int progress;
    /** Download state: 1 downloaded, 2 installing, 3 installed. */
    public int type;

    public boolean isStartDown;
    public boolean isReportPlay;
    public boolean isReportComplete;
    public boolean isDeeplinkSuccess;
    public boolean isDeeplinkFail;
    /**
     * Private, unlike its neighbours, and reached through isAdIsShow and setAdIsShow; it travels
     * as the sixth entry of the flag array.
     */
    private boolean adIsShow;

    /**
     * Any of these lists may be null, because writeStringList and createStringArrayList carry null
     * through as null, so readers must check before iterating.
     */
    public List<String> report_impress;
    public List<String> report_startdown;
    public List<String> report_downsucc;
    public List<String> report_startinstall;
    public List<String> report_installsucc;
    public List<String> report_appactive;
    public List<String> report_deeplink_success;
    public List<String> report_deeplink_fail;
    public List<String> report_video_play;
    public List<String> report_video_pause;
    public List<String> report_video_continue;
    public List<String> report_video_complete;
    public List<String> report_video_error;
    public List<String> report_video_mute;
    public List<String> report_video_unmute;
    /**
     * The only list given a default, so a new entity starts with an empty checkpoint list, while a
     * parcelled copy holds whatever was written.
     */
    public List<VideoPlayPercentageEntity> report_video_play_percentage = new ArrayList<>();

    public ADEntity() {
    }

    public boolean isAdIsShow() {
        return adIsShow;
    }

    public void setAdIsShow(boolean adIsShow) {
        this.adIsShow = adIsShow;
    }

    protected ADEntity(Parcel in) {
        title = in.readString();
        description = in.readString();
        app_name = in.readString();
        app_package = in.readString();
        click_url = in.readString();
        html_snippet = in.readString();
        icon_src = in.readString();
        mob_adlogo = in.readString();
        image_src = in.createStringArrayList();
        interaction_type = in.readInt();
        video_duration = in.readDouble();
        progress = in.readInt();
        type = in.readInt();
        // The length must stay six to match the written array, because readBooleanArray throws
        // when the lengths differ.
        boolean[] flags = new boolean[6];
        in.readBooleanArray(flags);
        // Indexes 0 to 5 map to isStartDown, isReportPlay, isReportComplete, isDeeplinkSuccess,
        // isDeeplinkFail and adIsShow, the same order writeToParcel uses.
        isStartDown = flags[0];
        isReportPlay = flags[1];
        isReportComplete = flags[2];
        isDeeplinkSuccess = flags[3];
        isDeeplinkFail = flags[4];
        adIsShow = flags[5];
        report_impress = in.createStringArrayList();
        report_startdown = in.createStringArrayList();
        report_downsucc = in.createStringArrayList();
        report_startinstall = in.createStringArrayList();
        report_installsucc = in.createStringArrayList();
        report_appactive = in.createStringArrayList();
        report_deeplink_success = in.createStringArrayList();
        report_deeplink_fail = in.createStringArrayList();
        report_video_play = in.createStringArrayList();
        report_video_pause = in.createStringArrayList();
        report_video_continue = in.createStringArrayList();
        report_video_complete = in.createStringArrayList();
        report_video_error = in.createStringArrayList();
        report_video_mute = in.createStringArrayList();
        report_video_unmute = in.createStringArrayList();
        // Uses the checkpoint entity's CREATOR to match writeTypedList, and a list written as null
        // replaces the field's empty default with null.
        report_video_play_percentage = in.createTypedArrayList(VideoPlayPercentageEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(app_name);
        dest.writeString(app_package);
        dest.writeString(click_url);
        dest.writeString(html_snippet);
        dest.writeString(icon_src);
        dest.writeString(mob_adlogo);
        dest.writeStringList(image_src);
        dest.writeInt(interaction_type);
        dest.writeDouble(video_duration);
        dest.writeInt(progress);
        dest.writeInt(type);
        // Must list the flags in the index order the Parcel constructor unpacks.
        dest.writeBooleanArray(new boolean[]{isStartDown, isReportPlay, isReportComplete, isDeeplinkSuccess, isDeeplinkFail, adIsShow});
        dest.writeStringList(report_impress);
        dest.writeStringList(report_startdown);
        dest.writeStringList(report_downsucc);
        dest.writeStringList(report_startinstall);
        dest.writeStringList(report_installsucc);
        dest.writeStringList(report_appactive);
        dest.writeStringList(report_deeplink_success);
        dest.writeStringList(report_deeplink_fail);
        dest.writeStringList(report_video_play);
        dest.writeStringList(report_video_pause);
        dest.writeStringList(report_video_continue);
        dest.writeStringList(report_video_complete);
        dest.writeStringList(report_video_error);
        dest.writeStringList(report_video_mute);
        dest.writeStringList(report_video_unmute);
        dest.writeTypedList(report_video_play_percentage);
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild ads taken from Intents and Bundles.
     */
    public static final Creator<ADEntity> CREATOR = new Creator<ADEntity>() {
        @Override
        public ADEntity createFromParcel(Parcel in) {
            return new ADEntity(in);
        }

        @Override
        public ADEntity[] newArray(int size) {
            return new ADEntity[size];
        }
    };
}

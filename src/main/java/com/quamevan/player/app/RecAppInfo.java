/*
 * Holds a recommended app's listing data and its download progress, and parcels every field so the
 * app can cross to and from the download service. Reading and writing must keep the same field
 * order. The two enum fields travel as ordinals, with -1 for null.
 */
package com.quamevan.player.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.http.HttpHandler;

/**
 * A recommended app of the server's list (v1/player/tv_cl_rec_apps) and its download state; passed
 * to and from the download service as a Parcelable.
 */
public class RecAppInfo implements Parcelable {
    /**
     * There is only one constant, so a non-null type always parcels as 0.
     */
    public enum APP_TYPE {
        REC_APP_LIST
    }

    public long id;
    public String name;
    public String prop_describe;
    public String icon_url;
    public String pname;
    public int ver_code;
    public String ver_name;
    public String download_url;
    public String md5;
    public long current;
    public long total;
    public String targetPath;
    public HttpHandler.State downloadState;
    public APP_TYPE type;

    public RecAppInfo() {
    }

    public long getId() {
        return id;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field must be added
     * at the same place in both.
     */
    protected RecAppInfo(Parcel in) {
        id = in.readLong();
        name = in.readString();
        prop_describe = in.readString();
        icon_url = in.readString();
        pname = in.readString();
        ver_code = in.readInt();
        ver_name = in.readString();
        download_url = in.readString();
        md5 = in.readString();
        current = in.readLong();
        total = in.readLong();
        targetPath = in.readString();
        int state = in.readInt();
        // An ordinal maps back through values(), so both ends need the same enum order, and -1
        // gives null; for example, a state written as ordinal 2 comes back as values()[2].
        downloadState = state < 0 ? null : HttpHandler.State.values()[state];
        int appType = in.readInt();
        type = appType < 0 ? null : APP_TYPE.values()[appType];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(prop_describe);
        dest.writeString(icon_url);
        dest.writeString(pname);
        dest.writeInt(ver_code);
        dest.writeString(ver_name);
        dest.writeString(download_url);
        dest.writeString(md5);
        dest.writeLong(current);
        dest.writeLong(total);
        dest.writeString(targetPath);
        dest.writeInt(downloadState == null ? -1 : downloadState.ordinal());
        dest.writeInt(type == null ? -1 : type.ordinal());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    /**
     * Used by the Stub and Proxy of IAppDownloadService to rebuild an app after its presence flag.
     */
    public static final Creator<RecAppInfo> CREATOR = new Creator<RecAppInfo>() {
        @Override
        public RecAppInfo createFromParcel(Parcel in) {
            return new RecAppInfo(in);
        }

        @Override
        public RecAppInfo[] newArray(int size) {
            return new RecAppInfo[size];
        }
    };
}

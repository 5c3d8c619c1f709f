/*
 * A plain holder for one script plugin entry: its name, version, MD5 checksum, download URL and
 * local file path.
 */
package com.quamevan.player.common.live;

public class JSPluginData {

    private String mName;
    private String mVersion;
    private String mMD5;
    private String mUrl;
    /**
     * parse never sets this; SyncLiveChannel.downloadJS fills it in with the path under its save
     * folder.
     */
    private String mLocalPath;

    public String getVersion() {
        return mVersion;
    }

    public String getMD5() {
        return mMD5;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public void setMD5(String md5) {
        mMD5 = md5;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}

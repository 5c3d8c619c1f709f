/*
 * Pairs a task's auto id with a play URL; DownloadDatasProvider.updateData uses it to set that
 * row's local URL.
 */
package com.quamevan.player.paly.download_base;

/**
 * demand : select playurl */
public class DownloadPlayUrl
{
    public long mAutoId;
    public String mPlayUrl;

    public DownloadPlayUrl(long autoid, String url)
    {
        mAutoId = autoid;
        mPlayUrl = url;
    }
}

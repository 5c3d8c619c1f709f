package com.quamevan.player.app;

import com.lidroid.xutils.http.HttpHandler;

/**
 * A recommended app's download progress as the download service posts it (RecAppDownloadManager);
 * RecommendAppManagerService hands it on to the list as a RecAppDownloadManager.DownloadEvent.
 */
public class ServiceDownloadEvent {
    public HttpHandler.State state;
    public String key;
    public long current;
    public long total;
}

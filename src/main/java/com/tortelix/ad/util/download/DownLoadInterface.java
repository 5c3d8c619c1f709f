package com.tortelix.ad.util.download;

import com.tortelix.ad.model.ADEntity;

/**
 * The host's listener for finished downloads (ADEntity.type tells the state), if one is held.
 */
public class DownLoadInterface {
    public interface DownloadListener {
        void downSuccess(ADEntity adEntity);
    }

    private static DownloadListener downloadListener;

    public static DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public static void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }
}

package com.quamevan.player.download;

import android.content.Context;

import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.paly.download_base.DownloadDBManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The play cache: the files of the cache folder that are no download's (DownloadDBManager.getPlayCache).
 */
public class ClearCacheUtil {
    private static List<String> mPathCacheList;

    /** Posted when doDelete is done: the cache size left, as "(size)". */
    public static class PopOnDeleteEndEvent {
        public String textStr;

        public PopOnDeleteEndEvent(String textStr) {
            this.textStr = textStr;
        }
    }

    /** Asks the download service for the cache files: they come back as 1302. */
    public static void requestCachePath() {
        EventBus.getDefault().post(new DownloadTaskEvent(1301, null));
    }

    public static void setPathCacheList(List<String> pathList) {
        mPathCacheList = pathList;
    }

    public static long getFileSize() {
        DownloadDBManager.CacheFileSize size = new DownloadDBManager.CacheFileSize();
        DownloadDBManager.getPlayCache(UtilBase.getAppContext(), size, new ArrayList<String>());
        return size.mCacheFileSize;
    }

    /**
     * Deletes the cache files (the last list given, else the current one) and the play tasks' rows.
     */
    public static void doDelete(Context context, String deleteSize) {
        List<String> paths = mPathCacheList;
        if (paths == null) {
            paths = new ArrayList<>();
            DownloadDBManager.getPlayCache(context, new DownloadDBManager.CacheFileSize(), (ArrayList<String>) paths);
        }
        for (String path : paths) {
            if (new File(path).isDirectory()) {
                CacheSettingUtil.deleteDirectory(path);
            } else {
                CacheSettingUtil.deleteFile(path);
            }
        }
        mPathCacheList = null;
        DownloadDBManager.deletePlayCache(context);
        EventBus.getDefault().post(new PopOnDeleteEndEvent("(" + CacheSettingUtil.getFormatSize(getFileSize()) + ")"));
    }
}

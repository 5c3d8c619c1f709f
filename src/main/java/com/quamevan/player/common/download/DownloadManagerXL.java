package com.quamevan.player.common.download;

import java.util.Map;

/**
 * Holds the raw task that the download managers hand to an engine (DownloadTaskHttp).
 */
public class DownloadManagerXL {

    /**
     * What to fetch and where: mCreateMode 1 keeps mFileName, 0 lets the engine name the file.
     */
    public static class DownloadRawTask {
        public String mInitUrl;
        public String mStrUrl;
        public int mTaskMode;
        public long mAutoID;
        public int mCreateMode;
        public String mSavePath;
        public String mFileName;
        public long mSubGroupID;
        public Map<?, ?> mHttpHeaders;
        public boolean mUsedP2P;
    }
}

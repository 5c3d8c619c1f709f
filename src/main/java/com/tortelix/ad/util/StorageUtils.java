package com.tortelix.ad.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {
    /**
     * Where downloaded APKs go: the external cache when there is one, else the internal cache.
     */
    public static File getDiskCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * Where pre-loaded ad videos are looked for.
     */
    public static File getIndividualCacheDirectory(Context context) {
        File dir = new File(context.getCacheDir(), "tortelix_video");
        dir.mkdirs();
        return dir;
    }
}

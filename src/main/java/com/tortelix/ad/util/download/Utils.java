/*
 * Helpers for ad downloads: turning URLs into file names, building the installer intent for a
 * cached APK, and launching an installed app.
 */
package com.tortelix.ad.util.download;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.tortelix.ad.util.StorageUtils;

import java.io.File;
import java.security.MessageDigest;

public class Utils {
    public static String computeMD5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, giving 32 characters; a byte of
            // -1 prints as ff.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // A missing MD5 or UTF-8 support is rethrown unchecked, so callers need no try.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The cache file name of a URL.
     */
    public static String getFileName(String url) {
        // MD5 is deterministic, so the same URL maps to the same name and a finished APK can be
        // found again from its URL.
        return computeMD5(url);
    }

    /**
     * The installer for the downloaded name.apk of StorageUtils.getDiskCacheDir, through the
     * app's XpandAdFileProvider; null when there is no such file.
     */
    public static Intent getInstallIntent(Context context, String name) {
        File apk = new File(StorageUtils.getDiskCacheDir(context), name + ".apk");
        if (!apk.exists()) return null;
        // getUriForFile throws for an authority no provider in the manifest declares, so this
        // string has to match that declaration.
        String authority = "com.ixtario.ad." + context.getPackageName() + ".fileprovider";
        return new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(context, authority, apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Apps without a launch entry are ignored; NEW_TASK lets the start work from a
        // non-Activity context.
        if (intent == null) return;
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

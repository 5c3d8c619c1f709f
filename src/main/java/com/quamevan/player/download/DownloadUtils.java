/*
 * Starts DownloadService through the application context from UtilBase, so callers need no Context
 * of their own.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.content.Intent;

import com.quamevan.player.common.UtilBase;

public class DownloadUtils {

    public static void startDownloadServices() {
        Context context = UtilBase.getAppContext();
        Intent intent = new Intent(context, DownloadService.class);
        context.startService(intent);
    }
}

package com.quamevan.player.download;

import android.content.Context;

import com.quamevan.player.common.VideoUtil;

/**
 * Texts of the download engine's error codes.
 */
public class DownloadMainManager {

    /**
     * The text of a transfer's error code (HTTP status, 111xxx engine code, 3001/3002 page
     * parser), null for an unknown code.
     */
    public static String getTaskError(Context context, int errorCode) {
        int resId;
        if (errorCode == 111174) {
            resId = R.string.download_err_network;
        } else if (errorCode == 111127) {
            resId = R.string.download_err_write;
        } else if (errorCode == 111046 || errorCode == VideoUtil.E_CODE_NO_PLUGIN || errorCode == VideoUtil.E_CODE_NO_RESULT) {
            resId = R.string.download_err_parse;
        } else if (errorCode >= 400 && errorCode < 600) {
            return context.getString(R.string.download_err_http, errorCode);
        } else {
            return null;
        }
        return context.getString(resId);
    }
}

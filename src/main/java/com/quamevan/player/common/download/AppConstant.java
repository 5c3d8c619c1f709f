/*
 * Shared constants for downloads, history buttons, year filters and HTTP requests, including the
 * recognised playlist and stream content types.
 */
package com.quamevan.player.common.download;

public class AppConstant {

    /**
     * 1024 * 1024 * 1024 still fits in an int, and the 2L factor makes the product a long,
     * 2147483648, which avoids int overflow.
     */
    public static final long MIN_DISK_SIZE = 1024 * 1024 * 1024 * 2L;// 2GB

    public static final int HISTORY_BTN_LEFT = 0;
    public static final int HISTORY_BTN_RIGHT = 1;

    public static final String GROUP_VIDEO_EXT = ".dat";

    public static final int FILTER_YEAR_COUNT = 8;
    public static final int PLAY_DOWNLOADING_MIN_PERCENT = 15;

    public static final int HTTP_CONNECT_TIMEOUT = 5 * 1000;
    public static final String HTTP_CONTENT_TYPE_APPLEMPEG = "application/vnd.apple.mpegurl";
    public static final String HTTP_CONTENT_TYPE_XMPEG = "application/x-mpegurl";
    public static final String HTTP_CONTENT_TYPE_STREAM = "application/octet-stream";

    public static final String INTENT_PARAM_CONTROL_INPUT_DATA = "INTENT_CONTROL_INPUT_DATA";
}

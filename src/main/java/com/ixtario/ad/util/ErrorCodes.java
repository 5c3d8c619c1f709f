package com.ixtario.ad.util;

public class ErrorCodes {
	/**
	 * Local codes are offsets from 1000; for example, EX_GET_AD = 1001 and ERR_RETURN = 1005. Ad
	 * adCode values reach onAdFailed unchanged.
	 */
	public static final int BASE = 1000;
	public static final int CODE_NO_ERROR = 0;
	/**
	 * Network and I/O errors use 1101–1105; response checks use 1201–1203.
	 */
	public static final int CODE_CONNECT_EX = BASE + 102; // 网路异常
	public static final int CODE_IO_EXCEPTION = BASE + 101; // IO异常
	public static final int CODE_UNKNOWN_HOST = BASE + 103; // 未知主机
	public static final int CODE_IO_SOCKET = BASE + 104;
	public static final int CODE_IO_SOCKET_TIMEOUT = BASE + 105;
	public static final int CODE_CHECK_MD5_FAILED = BASE + 200 + 1;
	public static final int CODE_ERROR_RETURN_FORMAT = BASE + 200 + 2;
	public static final int CODE_UNKNOWN_ERROR = BASE + 200 + 3;

	public static final int EX_GET_AD = BASE + 1; // Throwable in getAd
	public static final int NO_AD = BASE + 2; // No ad return
	public static final int FAILED_BIND_DATA = BASE + 3; // Failed to bind data
	public static final int NO_CONTAINER = BASE + 4; // No container specified
	public static final int EX_AD_INFO = BASE + 6; // Exceptional ad info
	public static final int ERR_RETURN = BASE + 5; // No ad returned
	/**
	 * Not offset by BASE, so its value is 6.
	 */
	public static final int TOKEN_EXPIRED = 6;
}

/*
 * Integer error codes shared by the task and download code, passed inside TaskError objects or
 * returned directly as int results. CODE_NO_ERROR is 0 and TOKEN_EXPIRED is 6. The other codes sit
 * in blocks above BASE: 1001–1005 for ad and container failures, 1101–1105 for network exceptions,
 * and 1201–1203 for digest, format and unknown failures.
 */
package com.ixtario.task.ul;

public class ErrorCodes {

    private static final int BASE = 1000;
    //成功无错误
    public static final int CODE_NO_ERROR = 0;
    //程序异常
    public static final int EX_GET_AD = BASE + 1;
    //没有广告
    public static final int NO_AD = BASE + 2;

    //失败加载初始化容器
    public static final int FAILED_BIND_DATA = BASE + 3;
    // 容器加载失败
    public static final int NO_CONTAINER = BASE + 4;

    //AD返回错误
    public static final int ERR_RETURN = BASE + 5;

    //登录过期
    public static final int TOKEN_EXPIRED = 6;

    //下载返回IOException错误
    public static final int CODE_IO_EXCEPTION = BASE + 101;
    //下载ConnectException错误
    public static final int CODE_CONNECT_EX = BASE + 102;
    //下载时无法连接到网络错误
    public static final int CODE_UNKNOWN_HOST = BASE + 103;
    //下载时SocketException错误
    public static final int CODE_IO_SOCKET = BASE + 104;
    //下载时SocketTimeoutException错误
    public static final int CODE_IO_SOCKET_TIMEOUT = BASE + 105;

    //下载时校验md5失败错误
    public static final int CODE_CHECK_MD5_FAILED = BASE + 201;
    //返回格式错误
    public static final int CODE_ERROR_RETURN_FORMAT = BASE + 202;

    //未知错误
    public static final int CODE_UNKNOWN_ERROR = BASE + 203;

}

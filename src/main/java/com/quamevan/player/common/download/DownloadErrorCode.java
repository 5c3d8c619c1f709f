/*
 * Integer result codes for download tasks and unzip operations. The groups reuse values: 1, 2 and
 * 3 each appear in both, so a code is read only together with the operation that returned it.
 */
package com.quamevan.player.common.download;

public class DownloadErrorCode {

    //正常，下载任务，解压任务
    public static final int NO_ERROR = 0;

    //重复下载，任务已经存在
    public static final int TASK_EXIST = 1;

    //启动错误，任务信息不存在
    public static final int TASK_STARTFAILED_NOTFOUND = 2;

    //数据库异常
    public static final int TASK_SQLEXCEPTION = 3;

    //解压缩失败，未知原因
    public static final int UNZIP_ERR_UNKNOW = 9;

    //发生异常
    public static final int UNZIP_ERR_EXCPTION = 1;

    //解压文件不存在
    public static final int UNZIP_ERR_FILENOTEXIST = 2;

    //IO异常
    public static final int UNZIP_ERR_IOEXCEPTION = 3;


}

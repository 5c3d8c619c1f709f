/*
 * String keys and integer flags shared by the task code: a storage instance name with keys for the
 * user token and SDK user id, task fetch modes, task types, function codes and host strings. The
 * fetch-mode values are not in declaration order: all is 0, none is 1 and part is 2.
 */
package com.ixtario.task.util;

public class Constants {
    public static final String SP_INSTANCE = "XPAND_TASK";
    public static final String SP_USER_TOKEN = "SP_USER_TOKEN";

     
    public static final String SP_USER_SDK_USR_IID = "SP_USER_SDK_USR_IID";
    /**
     * 拉取全部任务
     */
    public static final int GET_ALL = 0;
    /**
     * 拉取部分任务
     */
    public static final int GET_PART = 2;
    /**
     * 不拉取任务
     */
    public static final int GET_NULL = 1;

    /**
     * HOST followed by SDK gives the same prefix ApiBuilder uses for production calls, and
     * TEST_HOST is the debug counterpart.
     */
    public static final String SDK         = "sdk/";
    public static final String HOST        = "http://sdk.adnetwork.example/";
    public static final String WEI_CHAT_PKG = "com.tencent.mm";
    public static final int TASK_TYPE_XCX = 1;
    public static final int TASK_TYPE_DEEP_LINK = 2;
    public static final int FUNC_REPORT = 2;
    public static final int FUNC_REFRESH = 0;
    public static final int FUNC_LOAD_MORE = 1;
    public static final String TEST_HOST = "http://debug.sdk.adnetwork.example/";
}

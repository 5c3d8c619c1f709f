package com.ixtario.task.core;

/**
 * XpandTask 框架中使用到的常量
 */

public class XpandConstants {
    // sp 的文件名称
    public static final String XPAND_TASK = "XPAND_TASK";
    // sp 存 app key 的字段
    public static final String SP_APP_KEY = "SP_APP_KEY";
    // sp 存 app id 的字段
    public static final String SP_APP_ID = "SP_APP_ID";
    // sp 存 user token 的字段
    public static final String SP_USER_TOKEN = "SP_USER_TOKEN";
    // sp 存 user iid 的字段
    public static final String SP_USER_SDK_USR_IID = "SP_USER_SDK_USR_IID";

}

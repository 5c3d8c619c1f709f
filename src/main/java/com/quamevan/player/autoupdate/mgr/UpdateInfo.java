package com.quamevan.player.autoupdate.mgr;

public class UpdateInfo {
    public int m_nCode;  // 升级内部码
    public int m_nAppcode;  // 服务端安卓版本号
    public int m_nStatusCode;// 服务器返回的错误代码
    public boolean m_bForce_update;   // 是否强制更新
    public String m_strVersion;   // 要升级的版本号
    public String m_strCategory;  // 升级文件类型
    public String m_strUrl;    // 升级文件地址
    public String m_strMD5;    //升级文件管理码
    public String m_strTips;   // 提示信息
}

/*
 * Parses the update-check JSON reply into public fields: a code of 200 fills the version, link,
 * mode, MD5 and app-version fields, and any other code fills only the message.
 */
package com.quamevan.player.updatedb;

import com.quamevan.player.common.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDBInfo {
    public static final String UPDATE_MODE_APPEND = "append";
    public static final String UPDATE_MODE_ALL = "all";

    public int mCode;
    public int mVersion;  // 最新版本号
    public String mUpdatemode; // 更新方式，append / all
    public String mLink; // 远程资源地址
    public String mMD5; // 被更新资源MD5
    public String mMessage;
    public int mMinAppVersion; // 当前App的最低版本号
    public int mCurVersion; // 当前版本号

    public void Parse(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            mCode = json.getInt("code");
            if (mCode == 200) {
                mMinAppVersion = json.getInt("min_app_ver");
                mVersion = json.getInt("version");
                mLink = json.getString("url");
                mUpdatemode = json.getString("updatemode");
                mMD5 = json.getString("md5");
                mCurVersion = json.getInt("new_version");
            } else {
                mMessage = json.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());

        }
    }
}

/*
 * Sends a video search request through RetrofitClient.reportReqVideourl. The keyword gets the
 * prefix "求片:" and is sent with the channel id and client details; the callback receives the
 * reply.
 */
package com.quamevan.player.utils;

import android.content.Context;

import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.api.retrofit.RetrofitClient;

import java.util.Map;
import java.util.TreeMap;

import retrofit2.Callback;

public class ReqResourceUtil {

    /**
     * 保存关键字的共享参数文件名称
     */
    public static final String sharedPFileName = "sharedpsearchwords";

    /**
     * 网络搜索视频信息
     *
     * @param keyword 关键字
     * @param Channel_id 网络直播的id
     */
    public static void reqResource(Context context, String keyword, Long Channel_id, Callback mResourceCallback) {
        // A TreeMap, so the parameters are kept sorted by key.
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("keyword", keyword =  "求片:" + keyword );
        params.put("channel_id", Channel_id);//设置通道id　
        params.put("userid", "");
        params.put("client_pkgname", UtilBase.getAppContext().getPackageName());
        // context is used only to choose -999 when it is null; otherwise the version code comes
        // from UtilBase.
        params.put("client_appcode", context == null ? -999 : UtilBase.getVersionCode().intValue());
        params.put("client_ver", UtilBase.getVersionName());
        params.put("os", 0);

        RetrofitClient.Companion.reportReqVideourl(params, mResourceCallback);

    }
}

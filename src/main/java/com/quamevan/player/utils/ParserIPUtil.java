/*
 * Finds the device's public IP address over HTTP and stores it with SettingAttributeUtil.setIpStr.
 * parseIpFromPage downloads a page through loadHtmlString and takes the first dotted-quad in its
 * text via getIpStr. Before downloading, loadHtmlString requests any missing network permissions
 * without waiting for the answer. parseIp instead calls the URL from RetrofitApi, and Gson maps
 * its JSON reply onto IPInfo so that data.ip can be read. Both make blocking OkHttp calls on the
 * caller's thread.
 */
package com.quamevan.player.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.api.retrofit.RetrofitApi;
import com.quamevan.player.common.utils.SettingAttributeUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ParserIPUtil {


    /**
     * Carriage returns and newlines are removed first, so an address split across lines can still
     * match. Each part is 0 or 1 to 3 digits not starting with 0, and parts above 255 are not
     * rejected. Returns null when nothing matches.
     */
    private static String getIpStr(String html) {
        String responseWithoutNewLineSymbol = html.replaceAll("[\r\n]", "");// 去除所有回车
        Pattern pattern = Pattern.compile("((0|[1-9][0-9]{0,2})\\.){3}(0|[1-9][0-9]{0,2})");
        Matcher matcher = pattern.matcher(responseWithoutNewLineSymbol);
        // 查找第一个符合表达式的ip
        String ip = null;
        if (matcher.find()) {
            ip = matcher.group();
        }
        return ip;
    }

    /**
     * 网络解析IP地址3
     */
    public static void parseIpFromPage(String url, Activity activity) {
        // loadHtmlString never returns null. After a failure it returns a single space, which
        // holds no address, so getIpStr gives null and nothing is stored.
        String html = loadHtmlString(url, activity);
        if (!TextUtil.isEmpty(html)) {
            String ip = getIpStr(html);
            if (!TextUtil.isEmpty(ip)) {
                SettingAttributeUtil.setIpStr(ip);
            }
        }
    }

    /**
     * 网络解析IP地址2
     *
     * @return IP地址
     */

    public static String parseIp() {
        // A new client with OkHttp's default timeouts; execute() blocks, so this must run off the
        // UI thread.
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .get()
                .url(RetrofitApi.INSTANCE.getPareseIpUrl())
                .build();
        try {
            Response response = httpClient.newCall(request).execute();
            // string() reads the whole body and closes it; a reply that is not 2xx is closed at
            // the call below.
            if (response.isSuccessful() && response.body() != null) {
                String jsonStr = response.body().string();
                IPInfo ipInfo = null;
                ipInfo = new Gson().fromJson(jsonStr, IPInfo.class);
                String ip = ipInfo == null || ipInfo.data == null ? null : ipInfo.data.ip;
                if (!TextUtil.isEmpty(ip)) {
                    SettingAttributeUtil.setIpStr(ip);
                }
                // An empty ip is returned but not stored. Null means a non-2xx reply, a reply
                // without data, or a caught parse or IO error.
                return ip;
            }
            response.close();
        } catch (JsonParseException e) {
            LogUtil.e("----解析IP出错:" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            LogUtil.e("----解析IP出错:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Mirrors the JSON reply: code, msg and a data object holding ip. Only data.ip is read here.
     */
    public static class IPInfo {
        int code;
        String msg;
        Data data;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public Data getData() {
            return data;
        }

        public void setData(Data data) {
            this.data = data;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public class Data {
            String ip;
        }
    }

    /**
     * 加载网络页面
     */
    private static String loadHtmlString(String url, Activity activity) {
        checkPermission(activity);
        OkHttpClient okHttpClient = new OkHttpClient();
        String html = " ";
        Request.Builder builder = new Request.Builder();
        Request request = null;
        try {
            request = builder.get().url(url).build();
            OkHttpClient client = okHttpClient.newBuilder()
                    .readTimeout(8000, TimeUnit.MILLISECONDS)
                    .connectTimeout(8000, TimeUnit.MILLISECONDS)
                    .build();
            Call call = client.newCall(request);
            Response response = call.execute();
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    html = body.string();
                }
            }
            response.close();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            LogUtil.e(e);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            LogUtil.e(e);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            LogUtil.e(e);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return html;
    }

    // 申请尚未获得的网络权限
    private static void checkPermission(Activity activity) {
        String[] mPermissionList = new String[]{Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE};
        if (activity == null) {
            return;
        }
        List<String> mListPermissions = new ArrayList<>();
        for (String permission : mPermissionList) {
            if (ContextCompat.checkSelfPermission(UtilBase.getAppContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                mListPermissions.add(permission);
            }
        }

        if (mListPermissions.size() > 0) {
            ActivityCompat.requestPermissions(activity, mListPermissions.toArray(new String[mListPermissions.size()]), 200);
        }
    }
}

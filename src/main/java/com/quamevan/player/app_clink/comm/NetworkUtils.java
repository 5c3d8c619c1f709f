/*
 * Reads the SSID of the current Wi-Fi connection. It returns an empty string when there is no
 * connection info or when any exception is thrown, so callers never receive an exception from it.
 */
package com.quamevan.player.app_clink.comm;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.quamevan.player.common.LogUtil;

public class NetworkUtils {

    /**
     * 获取当前wifi名称
     * @param context
     * @return
     */

    public static String getConnectedWifiName(Context context){
        String SSID = "";
        try{
            // 获取wifi管理服务
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // 读取wifi状态
            wifiManager.getWifiState();
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo != null){
                // WifiInfo.getSSID wraps the name in double quotes when it decodes as UTF-8, so
                // callers comparing names must allow for the quotes.
                SSID = wifiInfo.getSSID();
            }
        }catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }

        return SSID;
    }
}

/*
 * Asks the update server whether the database at a given version must be replaced wholesale.
 * isExpire builds a GET URL from the configured update address, the version and any device
 * identifiers, then downloads the reply synchronously on the calling thread and logs it. It parses
 * the reply as JSON, and only a reply with code 200 and updatemode "all" yields true.
 */
package com.quamevan.player.updatedb;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.KotlinBase;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.api.retrofit.RetrofitApi;
import com.quamevan.player.common.download.FunctionReturnObject;
import com.quamevan.player.common.download.HttpConnectionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckLocalDB {
    /**
     * 用当前DB版本请求服务器，如果返回的json里updatemode为all则返回true
     */
    public boolean isExpire(int curDbVersion) {
        // Stays false on a null download result, a code other than 200, any other update mode, or
        // a JSON error, so callers treat every failure as "not expired".
        boolean bRet = false;

        String strImei = "";
        if (TextUtil.isEmpty(strImei)) {
            strImei = UtilBase.getImei();
        }

        String strImei2 = "";
        // On TV builds the first id falls back to an app UUID when no IMEI is available, and a
        // second per-device id is sent as imei2.
        if (UtilBase.isTVPackage()) {
            if (TextUtil.isEmpty(strImei)) {
                strImei = KotlinBase.Companion.getUUID(UtilBase.getAppContext());
            }
            if (TextUtil.isEmpty(strImei2)) {
                strImei2 = KotlinBase.Companion.getDeviceOnceUUID();
            }
        }

        // The version is appended as-is to the configured address, so for version 12 the URL ends
        // in "12", followed by any "&imei=" and "&imei2=" parts.
        String url = RetrofitApi.INSTANCE.getUPDATEDB_URL() + String.valueOf(curDbVersion);
        if (!TextUtil.isEmpty(strImei)) {
            url += "&imei=" + strImei;
        }
        if (!TextUtil.isEmpty(strImei2)) {
            url += "&imei2=" + strImei2;
        }

        FunctionReturnObject func = HttpConnectionUtil.downloadString(url, "GET", null);
        if (func != null && func.mRetValue != null) {
            String strResult = (String)func.mRetValue;
            FileFunction.postLog("TV", "CheckLocalDB", "url=" + url + ",json=" + strResult);
            try {
                JSONObject jsonObj = new JSONObject(strResult);
                // getInt and getString throw JSONException when a key is missing, which lands in
                // the catch below and leaves the result false.
                int nCode = jsonObj.getInt("code");
                if (nCode == 200) {
                    String strUpdteMode = jsonObj.getString("updatemode");
                    int newDBVersion = jsonObj.getInt("version");
                    if (strUpdteMode.equals("all")) {
                        bRet = true;
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e(e, e.getMessage());
            }
        }

        return bRet;
    }
}

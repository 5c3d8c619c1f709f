package com.quamevan.player.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quamevan.player.common.ToastUtils;

/**
 * Opens the QQ app on a group's join page, by the group key the contact list gives.
 */
public class AddQQGroupUtil {
    /** Keys of the two groups shown when the contact list can't be had. */
    public static final String GROUP3_KEY = "group3";
    public static final String GROUP4_KEY = "group4";

    public static boolean joinQQGroup3(Context context) {
        return jionQQGroupByServer(context, GROUP3_KEY);
    }

    public static boolean joinQQGroup4(Context context) {
        return jionQQGroupByServer(context, GROUP4_KEY);
    }

    public static boolean jionQQGroupByServer(Context context, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            ToastUtils.show("未安装手机QQ或版本不支持");
            return false;
        }
    }
}

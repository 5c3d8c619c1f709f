/*
 * Turns a click on an ad view into a single action. The click is reported first. Then the code
 * tries, in order, a mini-program launch, the deeplink, and finally either opening or downloading
 * the url, chosen by cat. Each branch returns once it acts, so at most one target runs per click.
 */
package com.ixtario.ad.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.ixtario.ad.core.XPandAdData;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Handles click logic
 */
public final class ClickResolver {
    /**
     * Resolves click logic
     */
    public static void onAdClick(Reporter reporter, View adview, Context ctx, XPandAdData data, String sysUA) {
        Util util = new Util();
        // A click on a view that fails Util's visible-area check is ignored entirely, including
        // the report.
        if (!util.hasVisibleRec(adview)) return;
        // The report is sent before cu is checked, so a click on an ad with no url is still
        // counted; it uses the context's user agent, while sysUA only goes to the mini-program
        // launch.
        reporter.reportOnClicked(data, util.getUserAgent(ctx));

        if (data.cu == null) return;

        String url = data.cu;

        if (data.xcxinfo != null && data.xcxinfo.originid != null) {

            // An originid without an appid ends the click here, skipping the deeplink and url
            // paths too.
            if (data.xcxinfo.appid == null) return;

            String xcxOriginId = data.xcxinfo.originid;
            String xcxAppId = data.xcxinfo.appid;
            String xcxJumpPagePath = data.xcxinfo.jump_page_path;

            Util.openWeiXinSApp(ctx, sysUA, xcxAppId, xcxOriginId, xcxJumpPagePath);

            return;
        }

        if (util.openApp(ctx, data.deeplink)) return;

        // cat 1 opens the url and cat 2 downloads it only if storage permission is already
        // granted, since the null activity means no prompt is shown; any other value is only
        // logged.
        if (data.cat == 1) {
            util.openUrl(ctx, url);
        } else if (data.cat == 2) {
            if (checkExtraStorage(ctx, null))
                util.downloadRes(ctx, url);
            else
                XPandLog.e(new IllegalArgumentException("Permission denied when trying to download app to extra storage"));
        } else {
            XPandLog.e(new IllegalArgumentException("Arguments 'cat' is not set"));
        }
    }

    /**
     * @param activity if null only check storage permission else request storage permission
     */
    static Boolean checkExtraStorage(Context context, Activity activity) {
        // Returns true only when WRITE_EXTERNAL_STORAGE is granted; given an activity it also
        // requests the permission with request code 200 but still returns false, and the answer
        // arrives later through the activity's callback.
        if (context == null) return false;

        boolean external_storage = (ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);

        if (!external_storage) {
            if (activity == null) {
                return false;
            }
            ActivityCompat.requestPermissions(activity,
                    new String[]{WRITE_EXTERNAL_STORAGE}, 200);

            return false;
        }

        return true;

    }

}

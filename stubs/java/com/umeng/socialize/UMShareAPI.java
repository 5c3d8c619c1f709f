// Stand-in for the Umeng share SDK's entry point (com.umeng.socialize.UMShareAPI), which is not
// served. No platform app is started, so there are no results to collect or resources to free.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    /** The stand-in shares to a platform once the app has set that platform's app id. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return PlatformConfig.appIds.containsKey(platform);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}

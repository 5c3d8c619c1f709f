// Stand-in for the jhsdk ad SDK's banner manager (com.tortelix.jhsdk.manager.AdViewBannerManager),
// which is not served: the app only registers a slot with it (init, in AdViewManager).
package com.tortelix.jhsdk.manager;

import android.content.Context;

public class AdViewBannerManager extends AdViewManager {
    private static AdViewBannerManager instance;

    public static synchronized AdViewBannerManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdViewBannerManager();
        }
        return instance;
    }
}

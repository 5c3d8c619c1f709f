// Stand-in for the jhsdk ad SDK's interstitial manager (com.tortelix.jhsdk.manager.AdViewInterManager),
// which is not served: the app only registers a slot with it (init, in AdViewManager).
package com.tortelix.jhsdk.manager;

import android.content.Context;

public class AdViewInterManager extends AdViewManager {
    private static AdViewInterManager instance;

    public static synchronized AdViewInterManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdViewInterManager();
        }
        return instance;
    }
}

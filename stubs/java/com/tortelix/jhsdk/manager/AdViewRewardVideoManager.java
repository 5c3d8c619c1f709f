// Stand-in for the jhsdk ad SDK's reward video manager (com.tortelix.jhsdk.manager.AdViewRewardVideoManager),
// which is not served: the app only registers a slot with it (init, in AdViewManager).
package com.tortelix.jhsdk.manager;

import android.content.Context;

public class AdViewRewardVideoManager extends AdViewManager {
    private static AdViewRewardVideoManager instance;

    public static synchronized AdViewRewardVideoManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdViewRewardVideoManager();
        }
        return instance;
    }
}

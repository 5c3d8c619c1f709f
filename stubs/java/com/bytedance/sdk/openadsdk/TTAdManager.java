// Stand-in for the ByteDance ad SDK's manager (com.bytedance.sdk.openadsdk.TTAdManager), which is
// not served: hands out the loaders of placeholder ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    final TTAdConfig config;

    TTAdManager(TTAdConfig config) {
        this.config = config;
    }

    /** Throws on a null context, as the callers expect. */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context.getMainLooper(), config);
    }

    /** The placeholder ads need no permission, so there is nothing to ask for. */
    public void requestPermissionIfNecessary(Context context) {
    }
}

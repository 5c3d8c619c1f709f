// Stand-in for the ByteDance ad SDK entry point (com.bytedance.sdk.openadsdk.TTAdSdk), which is not
// served: a plain stand-in whose ads are placeholders built from each request (see TTAdNative).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager adManager;

    public static void init(Context context, TTAdConfig config) {
        adManager = new TTAdManager(config);
    }

    /** Null until init has run. */
    public static TTAdManager getAdManager() {
        return adManager;
    }
}

// Stand-in for the ByteDance ad SDK's ad loader (com.bytedance.sdk.openadsdk.TTAdNative), which is
// not served: answers each feed request with one placeholder ad built from the request, or an
// error when the request is malformed; callbacks arrive on the main thread.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class TTAdNative {
    public static final int ERROR_BAD_REQUEST = 40000;

    private final Handler mainHandler;
    private final TTAdConfig config;

    TTAdNative(Looper mainLooper, TTAdConfig config) {
        this.mainHandler = new Handler(mainLooper);
        this.config = config;
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (config.appId == null || config.appId.isEmpty()) {
                    listener.onError(ERROR_BAD_REQUEST, "no app id");
                } else if (slot.codeId == null || slot.codeId.isEmpty()) {
                    listener.onError(ERROR_BAD_REQUEST, "no code id");
                } else if (slot.adCount < 1) {
                    listener.onError(ERROR_BAD_REQUEST, "ad count " + slot.adCount);
                } else {
                    listener.onFeedAdLoad(Collections.singletonList(new TTFeedAd(slot)));
                }
            }
        });
    }
}

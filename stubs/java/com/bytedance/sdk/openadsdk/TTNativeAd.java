// Stand-in for the ByteDance ad SDK's native ad (com.bytedance.sdk.openadsdk.TTNativeAd): the
// members the callers use through this type; TTFeedAd is the placeholder that implements it.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeAd {
    String getTitle();

    int getAppSize();

    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}

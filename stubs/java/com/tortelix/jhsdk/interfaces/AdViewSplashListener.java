// Stand-in for the jhsdk ad SDK's splash ad listener (com.tortelix.jhsdk.interfaces.AdViewSplashListener).
package com.tortelix.jhsdk.interfaces;

import android.view.ViewGroup;

public interface AdViewSplashListener {
    void onAdRecieved(String adId);

    void onAdFailed(String adId);

    void onAdDisplay(String adId);

    void onAdClick(String adId);

    void onAdSplashNotifyCallback(String adId, ViewGroup container, int code, int extra);

    void onAdClose(String adId);
}

// Stand-in for the jhsdk ad SDK's native ad manager (com.tortelix.jhsdk.manager.AdViewNativeManager),
// which is not served: answers each request with one placeholder NativeAdModel, or onAdFailed when
// the request is malformed or the manager was never initialised.
package com.tortelix.jhsdk.manager;

import android.content.Context;

import com.tortelix.jhsdk.interfaces.AdViewNativeListener;
import com.tortelix.jhsdk.model.natives.NativeAdModel;

import java.util.ArrayList;

public class AdViewNativeManager extends AdViewManager {
    private static AdViewNativeManager instance;

    public static synchronized AdViewNativeManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdViewNativeManager();
        }
        return instance;
    }

    public void requestAd(Context context, final String adId, final int count, final AdViewNativeListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String bad = count < 1 ? "ad count " + count : badRequest(adId);
                if (bad != null) {
                    listener.onAdFailed(bad);
                    return;
                }
                ArrayList<NativeAdModel> ads = new ArrayList<>();
                ads.add(new NativeAdModel(adId, listener));
                listener.onAdRecieved(adId, ads);
            }
        });
    }
}

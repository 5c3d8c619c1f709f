// Stand-in for the jhsdk ad SDK's native ad listener (com.tortelix.jhsdk.interfaces.AdViewNativeListener).
// onAdStatusChanged reports a placeholder ad displayed or clicked (NativeAdModel.STATUS_*).
package com.tortelix.jhsdk.interfaces;

import java.util.ArrayList;

public interface AdViewNativeListener {
    void onAdRecieved(String adId, ArrayList<?> ads);

    void onAdFailed(String adId);

    void onAdStatusChanged(String adId, int status);
}

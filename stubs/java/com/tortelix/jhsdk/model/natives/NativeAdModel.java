// Stand-in for the jhsdk ad SDK's native ad (com.tortelix.jhsdk.model.natives.NativeAdModel), which
// is not served: one placeholder image ad built from its request (title from the ad id, a solid
// placeholder image); its display and click are reported to the request's listener.
package com.tortelix.jhsdk.model.natives;

import android.view.View;

import com.tortelix.jhsdk.interfaces.AdViewNativeListener;

public class NativeAdModel {
    public static final int STATUS_DISPLAYED = 1;
    public static final int STATUS_CLICKED = 2;
    /** A 1x1 blue PNG: the placeholder creative, scaled to fill the ad's image view. */
    private static final String PLACEHOLDER_IMAGE = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOwD9wKAAIYAUbjA7okAAAAAElFTkSuQmCC";
    /** Type 1: an image ad (type 0 would be a video ad). */
    private static final int TYPE_IMAGE = 1;

    private final String adId;
    private final AdViewNativeListener listener;

    public NativeAdModel(String adId, AdViewNativeListener listener) {
        this.adId = adId;
        this.listener = listener;
    }

    public int getAdType() {
        return TYPE_IMAGE;
    }

    public String getTitle() {
        return "Ad " + adId;
    }

    public String getDescription() {
        return "Placeholder ad";
    }

    public String getImageUrl() {
        return PLACEHOLDER_IMAGE;
    }

    /** The placeholder has no advertiser logo. */
    public String getLogoUrl() {
        return null;
    }

    /** The placeholder has no "ad" badge image. */
    public String getAdLogoUrl() {
        return null;
    }

    public void onDisplay(View view) {
        listener.onAdStatusChanged(adId, STATUS_DISPLAYED);
    }

    public void onClick(View view) {
        listener.onAdStatusChanged(adId, STATUS_CLICKED);
    }
}

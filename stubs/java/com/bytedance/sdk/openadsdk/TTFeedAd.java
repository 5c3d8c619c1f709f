// Stand-in for the ByteDance ad SDK's feed ad (com.bytedance.sdk.openadsdk.TTFeedAd), which is not
// served: one placeholder image ad built from its request (title from the slot's code id, a solid
// placeholder image). Registering its views reports it shown once the container is on screen;
// a tap on a click view or creative view reports the click; a dislike reason closes it.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public class TTFeedAd implements TTNativeAd {
    /** A 1x1 orange PNG: the placeholder creative, scaled to fill the ad's image view. */
    static final String PLACEHOLDER_IMAGE = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4P4MBAAQxAZjPQvy7AAAAAElFTkSuQmCC";
    /** Large-image mode: one image, no video. */
    private static final int IMAGE_MODE_LARGE_IMAGE = 3;

    private final AdSlot slot;

    TTFeedAd(AdSlot slot) {
        this.slot = slot;
    }

    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);
    }

    @Override
    public String getTitle() {
        return "Ad " + slot.codeId;
    }

    public String getDescription() {
        return "Placeholder ad " + slot.imageWidth + "x" + slot.imageHeight;
    }

    @Override
    public int getAppSize() {
        return 0;
    }

    public int getImageMode() {
        return IMAGE_MODE_LARGE_IMAGE;
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage(PLACEHOLDER_IMAGE));
    }

    /** Only video ads have their own view. */
    public View getAdView() {
        return null;
    }

    public List<String> getFilterWords() {
        return Collections.singletonList("Not interested");
    }

    public TTAdDislike getDislikeDialog(Activity activity) {
        return new TTAdDislike(activity, getFilterWords());
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(v, TTFeedAd.this);
                }
            });
        }
        for (View view : creativeViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdCreativeClick(v, TTFeedAd.this);
                }
            });
        }
        container.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(TTFeedAd.this);
            }
        });
    }

    /** No app to download: the listener is never called. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /** No video: the listener is never called. */
    public void setVideoAdListener(VideoAdListener listener) {
    }
}

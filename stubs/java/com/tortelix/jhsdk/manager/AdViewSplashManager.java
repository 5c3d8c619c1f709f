// Stand-in for the jhsdk ad SDK's splash ad manager (com.tortelix.jhsdk.manager.AdViewSplashManager),
// which is not served: shows one placeholder splash ad (a solid colour with the ad id and a "Skip"
// button) in the given container; tapping the ad reports a click; "Skip", or the end of its
// SHOW_MILLIS, closes it. A malformed request, or one before init, fails.
package com.tortelix.jhsdk.manager;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortelix.jhsdk.interfaces.AdViewSplashListener;

public class AdViewSplashManager extends AdViewManager {
    public static final long SHOW_MILLIS = 5000;
    private static AdViewSplashManager instance;
    private Runnable close;

    public static synchronized AdViewSplashManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdViewSplashManager();
        }
        return instance;
    }

    /** The placeholder opens no landing page, so it never goes on to the given activity class. */
    public void requestAd(final Context context, final String adId, Class<?> nextActivity, final ViewGroup container,
                          final AdViewSplashListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String bad = container == null ? "no container" : badRequest(adId);
                if (bad != null) {
                    listener.onAdFailed(bad);
                    return;
                }
                listener.onAdRecieved(adId);
                show(context, adId, container, listener);
            }
        });
    }

    private void show(Context context, final String adId, final ViewGroup container, final AdViewSplashListener listener) {
        final FrameLayout ad = new FrameLayout(context);
        ad.setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
        TextView title = new TextView(context);
        title.setText("Ad " + adId);
        title.setTextColor(Color.WHITE);
        ad.addView(title, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        TextView skip = new TextView(context);
        skip.setText("Skip");
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(Color.DKGRAY);
        skip.setPadding(24, 12, 24, 12);
        ad.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick(adId);
            }
        });
        final Runnable closeAd = new Runnable() {
            @Override
            public void run() {
                mainHandler.removeCallbacks(this);
                container.removeView(ad);
                close = null;
                listener.onAdClose(adId);
            }
        };
        close = closeAd;
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd.run();
            }
        });
        container.removeAllViews();
        container.addView(ad, new ViewGroup.LayoutParams(-1, -1));
        listener.onAdDisplay(adId);
        mainHandler.postDelayed(closeAd, SHOW_MILLIS);
    }

    /** Drops a splash ad still waiting to close, without reporting its close. */
    public void destory() {
        if (close != null) {
            mainHandler.removeCallbacks(close);
            close = null;
        }
    }
}

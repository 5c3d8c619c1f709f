/*
 * Thin facade that creates one AdController on first use and forwards create and bindViewData to
 * it. The four-argument create passes false for the test-server flag. bindViewData is meant to
 * follow create on the same instance, so that both calls reach the same controller.
 */
package com.ixtario.ad.core;

import android.content.Context;
import android.view.ViewGroup;

import com.ixtario.ad.util.AdController;

public final class XPandAdCreator {
    private AdController adDelegate;

    public XPandAdCreator() {
    }

    /**
     * Creates the controller on first call and caches it, so later calls share its state. There is
     * no locking here.
     */
    public AdController getAd() {
        AdController adCtrl = this.adDelegate;
        if (adCtrl == null) {
        	adCtrl = new AdController();
        }

        this.adDelegate = adCtrl;
        return adCtrl;
    }

    public final void create(Context context, String adKey, XpandAdListener listener, ImageLoader imgLoader) {
        this.getAd().create(context, adKey, listener, imgLoader, false);
    }

    public final void create(Context context, String adKey, XpandAdListener listener, ImageLoader imgLoader, Boolean isTestServer) {
        this.getAd().create(context, adKey, listener, imgLoader, isTestServer);
    }

    public final void bindViewData(ViewGroup adViewGroup, boolean isFullScreen) {
        this.getAd().bindViewData(adViewGroup, isFullScreen);
    }

}

/*
 * Controller for recommendation-list item ads, built on the base controller's hooks. It requests a
 * rec-item slot from the container. On close it releases any current ad and then sends "onClosed".
 * On failure it calls closeAd(0) and then forwards the throwable to listeners as "onAdFailed".
 */
package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.quamevan.player.common.ad.AdUtil;
import com.quamevan.player.common.ad.util.AdContainer;

import java.lang.reflect.Method;

public class RecLItemAdCtr extends AdBaseController {
    public boolean enable = true;
    /**
     * Public and mutable, yet returned directly by getAdType, which is marked non-null; keep it
     * non-null when reassigning.
     */
    public String adType = "ad_rec_item";

    @Override
    public boolean createAdContainer(Context context, AdContainer container) {
        return container.createRecItemAdContainer(context);
    }

    @Override
    protected void onAdCreated(AdContainer container, ViewGroup adLabel, Object... args) {
    }

    @Override
    protected void onAdClosed() {
        if (getAd() != null) {
            AdUtil.Companion.closeAd(getAd());
        }
        callback("onClosed");
    }

    @Override
    @NonNull
    public String getAdType() {
        return adType;
    }

    @Override
    protected void onAdFailed(Throwable e) {
        closeAd(0);
        callback("onAdFailed", e);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return null;
    }

    @Override
    public void onLayoutChanged(ViewGroup videoView, int width, int height) {

    }
}

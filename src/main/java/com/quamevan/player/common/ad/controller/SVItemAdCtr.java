/*
 * Controller for SV item ads that requests an SV-item slot from the container. On close it
 * releases the current ad through AdUtil but, unlike the rec-item and list controllers, sends no
 * "onClosed" callback. On failure it calls closeAd(0) and forwards the throwable as "onAdFailed".
 */
package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.quamevan.player.common.ad.AdUtil;
import com.quamevan.player.common.ad.util.AdContainer;

import java.lang.reflect.Method;

public class SVItemAdCtr extends AdBaseController {
    public boolean enable = true;
    public String adType = "ad_sv_item";

    @Override
    public boolean createAdContainer(Context context, AdContainer container) {
        return container.createSVItemAdContainer(context);
    }

    @Override
    protected void onAdCreated(AdContainer container, ViewGroup adLabel, Object... args) {

    }

    @Override
    protected void onAdClosed() {
        if (getAd() != null) {
            AdUtil.Companion.closeAd(getAd());
        }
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

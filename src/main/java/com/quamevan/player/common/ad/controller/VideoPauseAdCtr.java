/*
 * Controller for the pause ad, keyed "ad_pause_open" and given a pause slot by the container.
 * Closing releases the current ad through AdUtil with no listener callback, and failure calls
 * closeAd(0).
 */
package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.view.ViewGroup;

import com.quamevan.player.common.ad.AdUtil;
import com.quamevan.player.common.ad.util.AdContainer;

import java.lang.reflect.Method;

public class VideoPauseAdCtr extends AdBaseController {

    @Override
    public boolean createAdContainer(Context context, AdContainer container) {
        return container.createPauseAdContainer(context);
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
    protected void onAdFailed(Throwable e) {
        closeAd(0);
    }

    @Override
    public String getAdType() {
        // VideoCornerAdCtr returns this same key; the two strings are separate literals, so
        // changing one does not change the other.
        return "ad_pause_open";
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return null;
    }

    @Override
    public void onLayoutChanged(ViewGroup videoView, int width, int height) {

    }
}

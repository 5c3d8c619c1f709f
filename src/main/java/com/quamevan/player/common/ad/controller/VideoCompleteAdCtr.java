/*
 * Controller for the ad shown when playback completes, with the fixed type key "ad_play_complete"
 * and a play-complete slot from the container. Failure calls closeAd(0). The close hook is empty,
 * so no AdUtil release or listener callback happens on that path.
 */
package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.view.ViewGroup;

import com.quamevan.player.common.ad.util.AdContainer;

import java.lang.reflect.Method;

public class VideoCompleteAdCtr extends AdBaseController {

    @Override
    public boolean createAdContainer(Context context, AdContainer container) {
        return container.createPlayCompleteAdContainer(context);
    }

    @Override
    protected void onAdCreated(AdContainer container, ViewGroup adLabel, Object... args) {

    }

    @Override
    protected void onAdFailed(Throwable e) {
        closeAd(0);
    }

    @Override
    protected void onAdClosed() {

    }

    @Override
    public String getAdType() {
        return "ad_play_complete";
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return null;
    }

    @Override
    public void onLayoutChanged(ViewGroup videoView, int width, int height) {

    }
}

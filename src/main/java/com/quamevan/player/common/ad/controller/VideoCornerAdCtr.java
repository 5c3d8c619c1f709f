/*
 * Controller for the corner ad over the video, placed in a corner slot from the container. Closing
 * releases the current ad through AdUtil without any listener callback, and failures are ignored
 * entirely.
 */
package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.view.ViewGroup;

import com.quamevan.player.common.ad.AdUtil;
import com.quamevan.player.common.ad.util.AdContainer;

import java.lang.reflect.Method;

public class VideoCornerAdCtr extends AdBaseController {

    @Override
    public boolean createAdContainer(Context context, AdContainer container) {
        return container.createCornerAdContainer(context);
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
    }

    /**
     * Returns the same key as VideoPauseAdCtr, so both controllers report "ad_pause_open".
     */
    @Override
    public String getAdType() {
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

/*
 * Controller for the "ad_play_bref" slot, which asks the container for a play-ref ad view. On
 * close it releases any current ad via AdUtil and then sends "onClosed". On failure it only calls
 * closeAd(0), so no failure callback reaches listeners.
 */
package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.view.ViewGroup;

import com.quamevan.player.common.ad.AdUtil;
import com.quamevan.player.common.ad.util.AdContainer;

import java.lang.reflect.Method;

public class VideoBrefAdCtr extends AdBaseController {

    @Override
    public boolean createAdContainer(Context context, AdContainer container) {
        return container.createPlayRefAdContainer(context);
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
        // getAd() is checked first so that AdUtil is only ever handed a non-null ad.
        if (getAd() != null) {
            AdUtil.Companion.closeAd(getAd());
        }
        callback("onClosed");
    }

    @Override
    public String getAdType() {
        return "ad_play_bref";
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return null;
    }

    @Override
    public void onLayoutChanged(ViewGroup videoView, int width, int height) {

    }
}

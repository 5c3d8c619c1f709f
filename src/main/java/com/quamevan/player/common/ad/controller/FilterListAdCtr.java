/*
 * Controller for list-item ads that plugs into the base controller's lifecycle hooks. It asks the
 * container for a list-item slot. When the ad is closed, it releases any current ad through AdUtil
 * and sends "onClosed" to listeners. On failure it calls closeAd(0), sending no failure callback.
 * Its type key and interval count are exposed for callers to read, and the key can be changed at
 * runtime.
 */
package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.view.ViewGroup;

import com.quamevan.player.common.ad.AdInfo;
import com.quamevan.player.common.ad.AdUtil;
import com.quamevan.player.common.ad.util.AdContainer;

import java.lang.reflect.Method;

public class FilterListAdCtr extends AdBaseController {
    /**
     * Fixed at 5 and readable only through getIntervalCount, since no setter exists.
     */
    private int intervalCount = 5;
    public boolean enable = true;
    public String adType = "ad_filmlist_open";

    @Override
    public boolean createAdContainer(Context context, AdContainer container) {
        return container.createListItemAdContainer(context);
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
        if (getAd() != null) {
            AdUtil.Companion.closeAd(getAd());
        }
        callback("onClosed");
    }

    /**
     * Returns a fresh AdInfo on every call; nothing is cached between calls.
     */
    public AdInfo instanceAdInfo() {
        return new AdInfo();
    }

    @Override
    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return null;
    }

    @Override
    public void onLayoutChanged(ViewGroup videoView, int width, int height) {

    }

    public int getIntervalCount() {
        return intervalCount;
    }

}

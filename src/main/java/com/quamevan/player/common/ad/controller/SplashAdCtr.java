/*
 * Controller for the splash ad, created through instance() and given a splash slot by the
 * container. Closing only sends "onAdClosed" to listeners, with no release through AdUtil. Failure
 * calls closeAd(0) and shows the throwable's message through the debug toast helper. A settable
 * delay, starting at 5000, is stored for callers to read.
 */
package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.view.ViewGroup;

import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.ad.util.AdContainer;

import java.lang.reflect.Method;

public class SplashAdCtr extends AdBaseController {
    public int delay = 5000;

    public static SplashAdCtr instance() {
        return new SplashAdCtr();
    }

    @Override
    public boolean createAdContainer(Context context, AdContainer container) {
        return container.createSplashAdContainer(context);
    }

    @Override
    protected void onAdCreated(AdContainer container, ViewGroup adLabel, Object... args) {

    }

    @Override
    protected void onAdClosed() {
        callback("onAdClosed");
    }

    @Override
    protected void onAdFailed(Throwable e) {
        closeAd(0);
        // getMessage() can return null, so the second argument passed here may be null.
        ToastUtils.debugShow("onAdFailed", e.getMessage());
    }

    /**
     * Widens the int field to long; for example, 5000 comes back as 5000L.
     */
    public long getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    public String getAdType() {
        return "ad_flash_open";
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return null;
    }

    @Override
    public void onLayoutChanged(ViewGroup videoView, int width, int height) {

    }
}

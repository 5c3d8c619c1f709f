/*
 * Controller for the exit ad that requests a quit-ad slot from the container and reports the fixed
 * type key "ad_exit_open". Its close and failure hooks are empty, so releasing happens through the
 * no-argument closeAd() overload instead.
 */
package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.view.ViewGroup;

import com.quamevan.player.common.ad.AdUtil;
import com.quamevan.player.common.ad.util.AdContainer;

import java.lang.reflect.Method;

public class QuitAdCtr extends AdBaseController {
    /**
     * Held separately from the base controller's getAd(); only closeAd() reads this field.
     */
    private Object ad;
    public QuitAdCtr() {
    }

    public static QuitAdCtr instance(){
        return new QuitAdCtr();
    }
    @Override
    public boolean createAdContainer(Context context, AdContainer container) {
        return container.createQuitAdContainer(context);
    }

    @Override
    protected void onAdCreated(AdContainer container, ViewGroup adLabel, Object... args) {

    }

    @Override
    protected void onAdClosed() {
    }

    @Override
    public String getAdType() {
        return "ad_exit_open";
    }

    @Override
    protected void onAdFailed(Throwable e) {
    }

    /**
     * Forwards to AdUtil only when the field is non-null, so calling it with nothing stored does
     * nothing.
     */
    public void closeAd() {
        if (ad != null)
            AdUtil.Companion.closeAd(ad);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return null;
    }

    @Override
    public void onLayoutChanged(ViewGroup videoView, int width, int height) {

    }
}

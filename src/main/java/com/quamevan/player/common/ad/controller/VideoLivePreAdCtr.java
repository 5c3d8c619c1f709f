/*
 * Controller for the pre-roll ad before live playback, created through instance() and given the
 * same pre-ad slot as VideoPreAdCtr. A failure calls closeAd(0), and closing sends "resumePlay" to
 * listeners. doSomething intercepts the "ADS_ALL_COMPLETE" action and passes it straight to
 * listeners, while every other action goes to the base implementation.
 */
package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.view.ViewGroup;

import com.quamevan.player.common.ad.util.AdContainer;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VideoLivePreAdCtr extends AdBaseController {
    private int delay = 5 * 1000;
    private Disposable disposable;

    public static VideoLivePreAdCtr instance() {
        return new VideoLivePreAdCtr();
    }

    @Override
    public boolean createAdContainer(Context context, AdContainer container) {
        return container.createPreAdContainer(context);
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
        callback("resumePlay");
    }

    @Override
    public String getAdType() {
        return "ad_live_open";
    }

    @Override
    @Nullable
    public Object doSomething(@NotNull String what, @NotNull Object... args) {
        // Calling equals on what throws NullPointerException if what is null. Only this exact,
        // case-sensitive name is intercepted; it is forwarded with its original args and yields
        // null.
        if (what.equals("ADS_ALL_COMPLETE")) {
            callback(what, args);
            return null;
        } else {
            return super.doSomething(what, args);
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return null;
    }

    @Override
    public void onLayoutChanged(ViewGroup videoView, int width, int height) {

    }
}

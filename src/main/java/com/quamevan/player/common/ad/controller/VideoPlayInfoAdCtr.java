/*
 * Controller that supplies no ad: it creates no container, reports no type key, and every
 * lifecycle hook is empty.
 */
package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.view.ViewGroup;

import com.quamevan.player.common.ad.util.AdContainer;

import java.lang.reflect.Method;

public class VideoPlayInfoAdCtr extends AdBaseController {

    @Override
    public boolean createAdContainer(Context context, AdContainer container) {
        // Returns false without touching the container, so this controller never creates a slot.
        return false;
    }

    @Override
    protected void onAdCreated(AdContainer container, ViewGroup adLabel, Object... args) {

    }

    @Override
    protected void onAdClosed() {

    }

    @Override
    protected void onAdFailed(Throwable e) {

    }

    @Override
    public String getAdType() {
        // Returns null, so callers that read the type key must handle a missing value.
        return null;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return null;
    }

    @Override
    public void onLayoutChanged(ViewGroup videoView, int width, int height) {

    }
}

/*
 * Contract for an ad provider: it builds an ad container from ad settings and a display listener,
 * possibly returning null, and receives app lifecycle callbacks plus an exit call.
 */
package com.quamevan.player.common.ad.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;

import com.quamevan.player.common.ad.AdInfo;
import com.quamevan.player.common.ad.controller.OnAdDisplayListener;

public interface AdContainerHolder {
    @Nullable
    AdContainer instanceAdContainer(OnAdDisplayListener onAdDisplayListener, AdInfo adinfo);

    void onAppCreate(Application app);

    void onAppAttachBaseContext(Application app, Context baseContext);

    void onFirstActCreate(Activity activity);


    void exit();

}

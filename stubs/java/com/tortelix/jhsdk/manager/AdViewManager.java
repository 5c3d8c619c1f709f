// Part of the jhsdk ad SDK stand-in (com.tortelix.jhsdk.manager; the SDK is not served): what its
// managers share. init registers a slot key with a configuration; a manager takes no request before
// it; callbacks go to the main thread.
package com.tortelix.jhsdk.manager;

import android.os.Handler;
import android.os.Looper;

import com.tortelix.jhsdk.SDKConfiguration;

import java.util.HashSet;
import java.util.Set;

public abstract class AdViewManager {
    final Set<String> keys = new HashSet<>();
    SDKConfiguration configuration;
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void init(SDKConfiguration configuration, String key) {
        this.configuration = configuration;
        keys.add(key);
    }

    /** Why a request is malformed, or null when it can be served. */
    String badRequest(String adId) {
        if (configuration == null) {
            return "not initialised";
        }
        return adId == null || adId.isEmpty() ? "no ad id" : null;
    }
}

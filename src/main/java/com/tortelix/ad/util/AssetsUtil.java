/*
 * Loads images from the app's assets through one shared instance; callers get a Drawable by file
 * name, or null when the file can't be opened or decoded, with the error logged.
 */
package com.tortelix.ad.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * The ad module's images, read from the app's assets.
 */
public class AssetsUtil {
    private static AssetsUtil instance;
    private final Context context;

    private AssetsUtil(Context context) {
        // The application context is kept rather than the given one, so the static instance
        // doesn't keep an Activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized AssetsUtil getInstance(Context context) {
        if (instance == null) instance = new AssetsUtil(context);
        return instance;
    }

    public Drawable getDrawable(String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return Drawable.createFromResourceStream(context.getResources(), null, in, fileName);
        } catch (Exception e) {
            LogUtils.e("AssetsUtil", fileName, e);
            return null;
        }
    }
}

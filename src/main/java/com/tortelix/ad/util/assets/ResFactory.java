/*
 * Loads a PNG from the assets by base name through the shared AssetsUtil, so "close" reads
 * close.png, and gives null when it can't.
 */
package com.tortelix.ad.util.assets;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.tortelix.ad.util.AssetsUtil;

public class ResFactory {
    /**
     * The asset image name + ".png".
     */
    public static Drawable getDrawableByAssets(String name, Context context) {
        return AssetsUtil.getInstance(context).getDrawable(name + ".png");
    }
}

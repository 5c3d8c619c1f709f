/*
 * Glide transformation that draws the loaded bitmap with rounded corners into a pooled ARGB_8888
 * bitmap of the requested output size. The corner radius is converted from dp to pixels once, at
 * construction, and BitmapUtil.roundCrop does the drawing.
 */
package com.quamevan.player.common.widget.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.quamevan.player.common.BitmapUtil;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class GlideRoundTransform extends BitmapTransformation {

    /**
     * Held per instance and set from the dp value given to the constructor.
     */
    private float radius = 0f;

    private boolean isGif;

    public boolean isGif() {
        return isGif;
    }

    public void setIsGif(boolean isGif) {
        this.isGif = isGif;
    }

    public GlideRoundTransform(Context context) {
        // With no size given the radius is 4 dp.
        this(context, 4);
    }

    public GlideRoundTransform(Context context, int dp) {
        // Uses the system display density, not the given context's; with density 3 and 4 dp the
        // radius is 12 px.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCrop(pool, toTransform, isGif, outWidth, outHeight);
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source, boolean isGif, int toWidth, int toHeight) {
        // A null source gives null, and no bitmap is taken from the pool.
        if (source == null) return null;
        // The pooled target has the requested output size and ARGB_8888, so it keeps alpha.
        Bitmap result = pool.get(toWidth, toHeight, Bitmap.Config.ARGB_8888);
        return BitmapUtil.roundCrop(source, result, radius);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}

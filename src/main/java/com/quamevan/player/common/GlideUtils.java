/*
 * Builds Glide requests for a URL with one placeholder that also serves as the error image,
 * loading into an ImageView with or without a cross-fade, or into a custom Target. Each request
 * gets fresh options, in which ifOnlyLoadInWiFi, when set while Wi-Fi is not connected, limits
 * loading to Glide's cache.
 */
package com.quamevan.player.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * Image loading through Glide. With ifOnlyLoadInWiFi set and no Wi-Fi, images come from the
 * cache alone (else the placeholder shows).
 */
public class GlideUtils {

    public static boolean ifOnlyLoadInWiFi;

    private static RequestOptions options() {
        // Evaluated per request, so a change of the flag or of the network applies from the next
        // load on.
        return new RequestOptions().onlyRetrieveFromCache(ifOnlyLoadInWiFi && !NetUtil.Companion.isWIFIAvailable());
    }

    private static RequestBuilder<Drawable> request(Context context, String url, int placeholder) {
        // A failed load, or a cache miss under the cache-only rule, leaves the placeholder in
        // view.
        return Glide.with(context).load(url).apply(options().placeholder(placeholder).error(placeholder));
    }

    public static void load(Context context, String url, ImageView view, int placeholder) {
        // The cross-fade animates from the placeholder to the loaded image.
        request(context, url, placeholder).transition(DrawableTransitionOptions.withCrossFade()).into(view);
    }

    public static void loadNotAnimate(Context context, String url, ImageView view, int placeholder) {
        request(context, url, placeholder).into(view);
    }

    public static void load(Context context, String url, Target<Drawable> target, Drawable placeholder) {
        // Same options, but no transition is set here.
        Glide.with(context).load(url).apply(options().placeholder(placeholder).error(placeholder)).into(target);
    }
}

/*
 * Binds a circular image to a URL through Glide with a placeholder, and keeps a late result from
 * landing on a view that has since been rebound.
 */
package com.welnolio.yilan.util;

import android.databinding.BindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.widget.CircleImageView;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class YilanBindingAdapter {
    @BindingAdapter({"yilanIconUrl", "placeHolder"})
    public static void setRoundImageUrl(final CircleImageView view, final String imageUrl, Drawable
            placeHolder) {
        view.setImageDrawable(placeHolder);
        // The tag records which URL this view currently wants, and the load callback checks it. A
        // null URL clears the tag, so an earlier pending load no longer matches and stays off the
        // view.
        view.setTag(imageUrl);
        if (imageUrl == null) return;
        GlideUtils.load(view.getContext(), imageUrl, new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable>
                    transition) {
                if (view.getTag() != null && view.getTag().equals(imageUrl)) {
                    view.setImageDrawable(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // Nothing is drawn on failure, so the placeholder set earlier stays.
                super.onLoadFailed(errorDrawable);
            }
        },null);
    }
}

package com.quamevan.player.discovery.rcy;

import android.databinding.BindingAdapter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * The binding adapters of the list rows: images by URL (Glide) with a placeholder, local drawables,
 * a coloured title shape, the selected state and a view's tag.
 */
public class BaseDataBindingAdapter {
    @BindingAdapter(value = { "xImageUrl", "placeHolder", "error" }, requireAll = false)
    public static void setXImageUrl(ImageView view, String url, Drawable placeHolder, Drawable error) {
        Glide.with(view.getContext()).load(url)
                .apply(new RequestOptions().placeholder(placeHolder).error(error))
                .into(view);
    }

    /**
     * The view keeps the URL as its tag (setTag): a picture that arrives after the view was bound
     * to another URL is dropped.
     */
    @BindingAdapter(value = { "roundImageUrl", "placeHolder" })
    public static void setRoundImageUrl(final ImageView view, final String url, Drawable placeHolder) {
        view.setImageDrawable(placeHolder);
        if (url == null) {
            return;
        }
        Glide.with(view.getContext()).load(url).apply(RequestOptions.circleCropTransform()).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (url.equals(view.getTag())) {
                    view.setImageDrawable(resource);
                }
            }
        });
    }

    @BindingAdapter("backgroundDrawableRes")
    public static void setBackgroundDrawableRes(ImageView view, int res) {
        if (res != 0) {
            view.setBackgroundResource(res);
        }
    }

    /**
     * The shape takes the colour given as "#rrggbb"; a missing colour keeps the shape's own.
     */
    @BindingAdapter(value = { "shape", "shapeColor" })
    public static void setBackgroundColorShape(View view, Drawable shape, String color) {
        Drawable background = shape == null ? null : shape.mutate();
        if (background instanceof GradientDrawable && color != null) {
            ((GradientDrawable) background).setColor(Color.parseColor(color));
        }
        view.setBackground(background);
    }

    @BindingAdapter("sourceSelected")
    public static void setSourceSelected(View view, Boolean selected) {
        view.setSelected(selected != null && selected);
    }

    @BindingAdapter("tag")
    public static void setTag(View view, Object tag) {
        view.setTag(tag);
    }
}

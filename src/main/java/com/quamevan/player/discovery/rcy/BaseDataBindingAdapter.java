package com.quamevan.player.discovery.rcy;

import android.databinding.BindingAdapter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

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

    @BindingAdapter(value = { "roundImageUrl", "placeHolder" })
    public static void setRoundImageUrl(ImageView view, String url, Drawable placeHolder) {
        Glide.with(view.getContext()).load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(placeHolder).error(placeHolder))
                .into(view);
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

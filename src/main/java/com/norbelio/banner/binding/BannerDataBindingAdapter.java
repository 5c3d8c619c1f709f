/*
 * Static binding adapters that the generated bindings call to turn attribute values such as
 * scaleType, imageUrl or bannerRadius into view calls. Each accepts a possibly null value: most
 * leave the view unchanged on null, while scale type falls back to CENTER_CROP and selection falls
 * back to false.
 */
package com.norbelio.banner.binding;

import android.databinding.BindingAdapter;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.norbelio.banner.ImageLoader;
import com.norbelio.banner.ItemAnimation;

public class BannerDataBindingAdapter {

    @BindingAdapter({"scaleType"})
    public static void setScaleType(ImageView imageView, ImageView.ScaleType scaleType) {
        // A null scale type resets the view to CENTER_CROP instead of keeping its previous type.
        if (scaleType != null) {
            imageView.setScaleType(scaleType);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @BindingAdapter({"imageLoader", "imageUrl"})
    public static void loadImage(ImageView imageView, ImageLoader imageLoader, final String url) {
        // Without a loader the ImageView is left as it is; the url is passed on unchanged, even
        // when null.
        if (imageLoader != null) {
            imageLoader.displayImage(url, imageView);
        }
    }

    @BindingAdapter({"bannerRadius"})
    public static void cutImage(CardView cardView, Float radius) {
        // A null radius keeps the CardView's current corner radius.
        if (radius != null) {
            cardView.setRadius(radius);
        }
    }

    @BindingAdapter({"indicatorSelected"})
    public static void indicatorSelected(ImageView imageView, Boolean isSelected) {
        // A null value is treated as not selected, so an item without a value is drawn unselected.
        boolean select = isSelected != null?  isSelected : false;
        imageView.setSelected(select);
    }

    @BindingAdapter({"bannerScrollTo"})
    public static void scrollTo(RecyclerView recyclerView, Integer postion) {
        // Negative positions and a RecyclerView with no layout manager are skipped;
        // scrollToPosition jumps without animation.
        if (postion != null && postion >= 0 && recyclerView.getLayoutManager() != null) {
            recyclerView.scrollToPosition(postion);
        }
    }

    @BindingAdapter({"bannerAniState", "bannerAnimation"})
    public static void setAniState(View mView, Boolean state, ItemAnimation itemAnimation) {
        // A null state or a null animation leaves the view untouched; true starts the animation
        // and false stops it.
        if (state != null && itemAnimation != null) {
            if (state) {
                itemAnimation.start(mView);
            } else {
                itemAnimation.stop(mView);
            }
        }
    }
}

/*
 * Holds a banner's state as observable fields that BannerView writes and the layout binding and
 * adapters read, plus four plain appearance settings. Setting an observable field notifies its
 * observers; the plain fields carry no change notification.
 */
package com.norbelio.banner.model;

import android.databinding.ObservableField;
import android.widget.ImageView;

import com.norbelio.banner.ImageLoader;

import java.util.List;

/**
 * The state of one banner: its items, the page shown (scrollToPos, an endless-list position) and
 * the title and subtitle of that page, and the look set through BannerViewBuilder.
 */
public class Banner {
    /**
     * Null until BannerView.setItems; showPage and the indicator adapter treat null as no items.
     */
    public final ObservableField<List<BannerItem>> items = new ObservableField<>();
    public final ObservableField<String> title = new ObservableField<>("");
    public final ObservableField<String> subtitle = new ObservableField<>("");
    public final ObservableField<Integer> titleColor = new ObservableField<>();
    public final ObservableField<Integer> subtitleColor = new ObservableField<>();
    public final ObservableField<Float> titleTextSize = new ObservableField<>();
    public final ObservableField<Float> subtitleTextSize = new ObservableField<>();
    /**
     * An endless-list position, not an item index; it starts null and is first set by showPage.
     */
    public final ObservableField<Integer> scrollToPos = new ObservableField<>();

    /**
     * Boxed so that null means not set, while the setters take primitives; each getter returns
     * null until its setter is called.
     */
    private Float radius;
    private ImageView.ScaleType scaleType;
    private Integer imageCutType;
    private ImageLoader imageLoader;

    public Float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public Integer getImageCutType() {
        return imageCutType;
    }

    public void setImageCutType(int imageCutType) {
        this.imageCutType = imageCutType;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }
}

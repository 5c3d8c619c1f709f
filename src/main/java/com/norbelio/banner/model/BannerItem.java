/*
 * Holds one banner entry as observable fields so that bound views follow each change. title and
 * subtitle start as empty strings, imageUrl and isSelected as null, indicatorDrawable as the
 * indicator selector drawable and playingAni as false.
 */
package com.norbelio.banner.model;

import android.databinding.ObservableField;

import com.norbelio.banner.R;

public class BannerItem {
    public ObservableField<String> title = new ObservableField<>("");

    public ObservableField<String> subtitle = new ObservableField<>("");

    public ObservableField<String> imageUrl = new ObservableField<>();

    public ObservableField<Integer> indicatorDrawable = new ObservableField<>(R.drawable.selector_indicator);

    public ObservableField<Boolean> isSelected = new ObservableField<>();
    public final ObservableField<Boolean> playingAni = new ObservableField<>(false);
    public BannerItem(){
    }
    /**
     * Sets the three given values over those defaults.
     */
    public BannerItem(String title, String subtitle, String imageUrl){
        this();
        this.title.set(title);
        this.subtitle.set(subtitle);
        this.imageUrl.set(imageUrl);
    }
}

/*
 * Collects display settings for a banner through chained calls. Each setter writes one value into
 * the Banner held by this builder and returns the same builder, so calls can be strung together.
 * build hands back the BannerView given to the constructor and creates nothing new.
 */
package com.norbelio.banner;

import android.widget.ImageView;

import com.norbelio.banner.model.Banner;

public class BannerViewBuilder {
    private Banner banner;
    private BannerView bannerView;

    /**
     * Package-private, so builders are created from within this package; it stores references to
     * the given Banner and BannerView.
     */
    BannerViewBuilder(Banner banner, BannerView bannerView) {
        this.banner = banner;
        this.bannerView = bannerView;
    }

    /**
     * 设置圆角半径
     */
    public BannerViewBuilder setRoundRadius(float radius) {
        banner.setRadius(radius);
        return this;
    }

    /**
     * 设置图片缩放方式
     */
    public BannerViewBuilder setScaleType(ImageView.ScaleType scaleType) {
        banner.setScaleType(scaleType);
        return this;
    }

    /**
     * 设置图片裁剪方式
     */
    public BannerViewBuilder setImageCutType(int imageCutType) {
        banner.setImageCutType(imageCutType);
        return this;
    }

    /**
     * 设置图片加载器
     */
    public BannerViewBuilder setImageLoader(ImageLoader imageLoader) {
        banner.setImageLoader(imageLoader);
        return this;
    }

    /**
     * Unlike the setters above, the colours, text sizes and scroll position take boxed values and
     * pass them to a set call on a Banner field.
     */
    public BannerViewBuilder setTitleColor(Integer titleColor) {
        banner.titleColor.set(titleColor);
        return this;
    }

    public BannerViewBuilder setSubtitleColor(Integer subtitleColor) {
        banner.subtitleColor.set(subtitleColor);
        return this;
    }

    public BannerViewBuilder setTitleTextSize(Float textSize) {
        banner.titleTextSize.set(textSize);
        return this;
    }

    public BannerViewBuilder setSubtitleTextSize(Float textSize) {
        banner.subtitleTextSize.set(textSize);
        return this;
    }

    /**
     * 设置滚动到的位置
     */
    public BannerViewBuilder setScrollToPos(Integer scrollToPos) {
        banner.scrollToPos.set(scrollToPos);
        return this;
    }

    /**
     * 返回BannerView
     */
    public BannerView build() {
        return bannerView;
    }
}

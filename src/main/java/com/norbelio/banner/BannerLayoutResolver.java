/*
 * Contract for supplying a banner's root binding and the view ids of its image and indicator
 * lists, and for filling a binding from a Banner.
 */
package com.norbelio.banner;

import android.databinding.ViewDataBinding;
import android.support.annotation.IdRes;

import com.norbelio.banner.model.Banner;

public interface BannerLayoutResolver {
  ViewDataBinding getBannerRootView();

  @IdRes
  int getImageListId();

  @IdRes
  int getIndicatorListId();

  /**
   * 这里初始化Banner
   *
   * @param banner     Banner
   * @param bannerBind 布局显示
   */
  void setBanner(Banner banner, ViewDataBinding bannerBind);
}

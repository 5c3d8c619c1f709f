/*
 * Callback the host supplies to load an ad's image or icon into an ImageView.
 */
package com.ixtario.ad.core;

import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(XPandAdData ad, ImageView view, String url, Integer width, Integer height, Boolean isIcon);
}

/*
 * Contract for loading the image at a URL into an ImageView.
 */
package com.norbelio.banner;

import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(String url, ImageView imageView);
}

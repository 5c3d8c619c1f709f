/*
 * Declares one call that loads an image from a URL into an ImageView, with optional size and a
 * placeholder flag.
 */
package com.ixtario.task.core;

import android.support.annotation.Nullable;
import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url,@Nullable Integer width , @Nullable Integer height, @Nullable  Boolean isPlaceholder);
}

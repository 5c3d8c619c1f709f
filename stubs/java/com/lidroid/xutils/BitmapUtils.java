// Stand-in for xUtils' com.lidroid.xutils.BitmapUtils (not served): shows an image URL in an
// ImageView, handing on to Glide.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class BitmapUtils {

    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public void display(ImageView container, String uri, BitmapDisplayConfig displayConfig) {
        Glide.with(context).load(uri).into(container);
    }
}

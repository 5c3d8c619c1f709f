/*
 * Loads ad images into an ImageView with Glide at high priority, fading in once loaded; the
 * request is bound to that view.
 */
package com.welnolio.yilan.util

import android.net.Uri
import android.widget.ImageView
import com.ixtario.ad.core.ImageLoader
import com.ixtario.ad.core.XPandAdData
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

class AdImageLoader: ImageLoader {

    override fun loadImage(
        adData: XPandAdData?,
        imageView: ImageView?,
        url: String?,
        width: Int?,
        height: Int?,
        isIcon: Boolean?
    ) {
        // With no view there is nowhere to load into, so the call ends before Glide is touched.
        if(imageView == null) return
        Glide.with(imageView)
            .load(Uri.parse(url))
            .apply(
                RequestOptions()
                    .priority(Priority.HIGH)
            )
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imageView)
    }
}

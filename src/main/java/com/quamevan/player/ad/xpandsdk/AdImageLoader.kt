package com.quamevan.player.ad.xpandsdk

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.widget.ImageView

import com.ixtario.ad.core.ImageLoader
import com.ixtario.ad.core.XPandAdData
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.ViewUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions

/**
 * The listener gets Glide's own load results and also a synthetic failure when the hosting
 * activity is unusable.
 */
class AdImageLoader(val listener: RequestListener<Drawable>) : ImageLoader {
    override fun loadImage(data: XPandAdData?, imageView: ImageView?, url: String?, width: Int?, height: Int?, rounded: Boolean?) {
        val activity = ViewUtils.getActivityFromContext(imageView?.context)
        // isDestroyed needs API 17, so older devices check only isFinishing. A null
        // activity always falls through to the failure report.
        if (activity != null && !activity.isFinishing
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed)) {
            // With a null view nothing loads and the listener is never called.
            if (imageView != null) {
                (Glide.with(imageView).load(Uri.parse(url)).apply(RequestOptions().priority(Priority.HIGH))
                        .transition(DrawableTransitionOptions.withCrossFade()).listener(listener)
                        .thumbnail(UtilBase.getThumbnailRate()).into(imageView))
            }
        } else {
            // The hosting activity is gone, so report the load as failed instead of loading
            listener.onLoadFailed(GlideException(""), url, null, true)
        }

    }
}

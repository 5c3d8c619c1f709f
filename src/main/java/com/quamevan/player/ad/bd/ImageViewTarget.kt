/*
 * A Glide target that puts a loaded drawable into a weakly held ImageView and reports each load
 * result on the shared image-load stream.
 */
package com.quamevan.player.ad.bd

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.quamevan.player.ad.xpand.Constants
import com.quamevan.player.ad.xpand.XPandAdCreator
import com.quamevan.player.ad.xpand.XPandAdCreator.ImageLoadEvent
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import java.lang.ref.WeakReference

class ImageViewTarget(val weakImg: WeakReference<ImageView>, val url: String) : SimpleTarget<Drawable>() {

    init {
        // Tags the view with this url so that a later target for the same view can override it.
        weakImg.get()?.tag = url
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        // If another target has since retagged the view, the stale image is dropped and no success
        // event is sent.
        if(weakImg.get()?.tag == url) {
            XPandAdCreator.imageLoadListener.onNext(ImageLoadEvent(0, url))
            weakImg.get()?.setImageDrawable(resource)
        }
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        // Failure emits code E_LOAD_IMG whatever the view's tag is.
        XPandAdCreator.imageLoadListener.onNext(ImageLoadEvent(Constants.E_LOAD_IMG, "Image load failed"))
    }
}

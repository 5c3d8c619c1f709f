/*
 * Base class for ad creators, with one subject that all of them share for image-load events.
 */
package com.quamevan.player.ad.xpand

import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

abstract class XPandAdCreator {
    var disposable:Disposable? = null

    data class ImageLoadEvent(var code:Int = 0, var desc:String = "")

    abstract fun onImageLoadEvent(event: ImageLoadEvent)

    companion object {
        /**
         * A PublishSubject only gives subscribers the events sent after they subscribe.
         */
        val imageLoadListener = PublishSubject.create<ImageLoadEvent>()
    }
}

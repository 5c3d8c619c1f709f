/*
 * Requests a native ad through the Tortelix AdViewNativeManager, inflates a layout chosen by the
 * ad's type into a caller's container, and fills it with the ad's text, images and click handling.
 * createAdImpl keeps the context softly along with the container, then either reshows the cached
 * model or starts a request with this object as the SDK listener. onAdRecieved hands the first
 * received model to showAdUi, which posts getView to the handler, so inflation and fillAdUi run on
 * the thread that called createAdImpl. Subclasses supply the ad ID and may change layouts, reuse,
 * request count and filling.
 */
package com.quamevan.player.ad.tortelix

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quamevan.player.ad.R
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.ViewUtils
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.tortelix.jhsdk.interfaces.AdViewNativeListener
import com.tortelix.jhsdk.manager.AdViewNativeManager
import com.tortelix.jhsdk.model.natives.NativeAdModel
import java.lang.ref.SoftReference
import java.util.concurrent.atomic.AtomicInteger

abstract class YunGNativeAdCreator(adInfo: AdInfo?, listener: OnAdDisplayListener?) :
    YunGAdCreator(adInfo, listener), AdViewNativeListener {

    companion object {
        /**
         * Shared by all instances, so each creator gets a distinct, increasing id that appears in
         * log lines and in the onAdStatusChanged payload.
         */
        val idGen = AtomicInteger(0)
    }

    val id = idGen.incrementAndGet()
    /**
     * Held softly so the ad does not keep the context alive; once it is cleared, showAdUi shows
     * nothing.
     */
    internal var softContext: SoftReference<Context>? = null
    internal var viewGroup: ViewGroup? = null
    @Volatile
    internal var created = false
    internal var isFailed = false
    internal var nativeAdModel: NativeAdModel? = null

    override fun createAdImpl(context: Context, viewGroup: ViewGroup) {
        // A new Handler is bound to the calling thread's Looper on each call, so that thread must
        // have a Looper.
        handler = Handler()
        LogUtil.d("YunG ad create impl with id:", id, "type:", adInfo?.type)
        softContext = SoftReference(context)
        this.viewGroup = viewGroup
        // Reuse needs a subclass that opts in, an earlier request and no recorded failure;
        // otherwise a fresh request is made even when a model is cached.
        if (shouldReuse() && created && isValid()) {
            LogUtil.d("YunG ad reshow ...", nativeAdModel)
            showAdUi(nativeAdModel)
        } else {
            created = true
            val fakeReqCount = reqCount()
            LogUtil.d("id:", id, "YunG req with count:", fakeReqCount)
            AdViewNativeManager.getInstance(context)
                .requestAd(context, getAdID(), fakeReqCount, this)
        }
    }

    override fun onAdRecieved(adId: String?, ads: ArrayList<*>?) {
        LogUtil.d("onAdRecieved", id, ads?.size ?: -1)
        // Only the first element is used; a null or empty list, or a first element of another
        // type, is reported to the listener as onAdFailed, and isFailed is left unchanged.
        val e = ads?.firstOrNull()
        if (e is NativeAdModel) {
            showAdUi(e)
        } else {
            listener?.doSomething("onAdFailed", "Ad list is none")
        }
    }

    open fun shouldReuse(): Boolean = false

    internal fun showAdUi(adModel: NativeAdModel?) {
        // The model is cached before any check, so a later reshow can use it even if this call
        // shows nothing.
        nativeAdModel = adModel
       softContext?.get()?.let { context ->
            viewGroup?.let { viewGroup ->
                adModel?.run {
                    // If the context was reclaimed, or the container, model or handler is null,
                    // nothing is shown and the listener is not told.
                    handler?.post {
                        getView(context, viewGroup, this)
                    }
                }
            }
        }
    }

    override fun isValid(): Boolean {
        return !isFailed && super.isValid()
    }

    override fun onAdFailed(adId: String?) {
        LogUtil.d("onAdFailed", id)
        // Clearing the container and setting isFailed makes isValid false, so later createAdImpl
        // calls request again instead of reshowing.
        viewGroup?.removeAllViews()
        isFailed = true
        listener?.doSomething("onAdFailed")
    }

    override fun onAdStatusChanged(adId: String?, status: Int) {
        // The SDK status value is dropped; only this creator's id reaches the listener.
        listener?.doSomething("onAdStatusChanged", id)
    }

    open fun reqCount(): Int = 1

    fun getView(context: Context, viewGroup: ViewGroup, nativeAdModel: NativeAdModel): View? {
        val type = nativeAdModel.adType
        val layoutId = getLayoutId(type)
        // Inflated without attaching so the container can be emptied first; afterwards it holds
        // only this ad view.
        val view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false)
        viewGroup.removeAllViews()
        viewGroup.addView(view)
        fillAdUi(context, type, view, nativeAdModel)
        return view
    }

    open fun fillAdUi(
        context: Context,
        type: Int,
        view: View?,
        nativeAdModel: NativeAdModel
    ) {
        // Any of these ids missing from the chosen layout gives null, and that part is skipped.
        val img = view?.findViewById<ImageView>(R.id.ad_img)
        val title = view?.findViewById<TextView>(R.id.ad_title)
        val desc = view?.findViewById<TextView>(R.id.ad_desc)
        val logo = view?.findViewById<ImageView>(R.id.ad_logo)
        val adFlag = view?.findViewById<ImageView>(R.id.ad_flag)
        val item = view?.findViewById<ViewGroup>(R.id.ad_item)

        nativeAdModel.run {
            setText(this.title, title)
            setText(description, desc)
            loadImg(context, this.imageUrl, img)
            loadImg(context, this.logoUrl, logo)
            loadImg(context, adLogoUrl, adFlag)
            // Clicks on the ad_item container go to the model's onClick, and onDisplay then hands
            // the filled view to the model.
            item?.setOnClickListener {
                onClick(it)
            }
            onDisplay(view)
        }
        // Sent once the text is set and the image loads have started, before any image has
        // finished or failed.
        listener?.doSomething("onAdDisplay")
    }

    private fun setText(txt: String?, textView: TextView?) {
        // Null text becomes empty, so a reused TextView never keeps an earlier value.
        textView?.text = txt ?: ""
    }

    private fun loadImg(context: Context, url: String?, img: ImageView?) {
        // Nothing happens when the layout lacks the ImageView or the model has no URL.
        if (img == null) return
        url?.run {
            try {
                // Only load while the hosting activity is still usable
                val activity = ViewUtils.getActivityFromContext(img.context)
                // isDestroyed exists only from API 17. Loads only when the activity is neither
                // finishing nor destroyed. If no activity resolves from the ImageView's context,
                // the ad is marked failed.
                if (activity != null && !activity.isFinishing &&
                    (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed)
                ) {
                    Glide.with(context)
                        .load(this)
                        .apply(RequestOptions().priority(Priority.HIGH))
                        .listener(object : RequestListener<Drawable> {
                            // Both callbacks only log and return false, so Glide still sets the
                            // result on the ImageView as usual.
                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                LogUtil.d("onResourceReady")
                                return false
                            }

                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                LogUtil.e(e, "onLoadFailed")
                                return false
                            }

                        })
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(img)
                } else {
                    // Each loadImg call checks on its own, so a single fill with three images can
                    // call onAdFailed up to three times.
                    onAdFailed("context destroyed")
                }
            } catch (e: Throwable) {
                // Any exception from resolving the activity or starting the load is logged and
                // swallowed, and the ad is not marked failed.
                LogUtil.e(e)
            }
        }
    }

    open fun getLayoutId(type: Int): Int {
        // Type 0 selects the video layout; 1 and any other value use the plain item layout.
        return when (type) {
            0 -> R.layout.yg_native_ad_video_item
            1 -> R.layout.yg_native_ad_item
            else -> R.layout.yg_native_ad_item
        }
    }
}

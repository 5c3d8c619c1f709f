/*
 * Loads one feed ad from the ad SDK and renders it into a parent view as either a video item or a
 * single-image item. createAdIml resets state and starts the request, and the SDK answers through
 * onFeedAdLoad or onError. The loaded ad and the parent view from setParentView can arrive in
 * either order. Both are stored under a lock on this instance, and whichever arrives second posts
 * bindData to the handler. bindData inflates a layout, wires the close and dislike button,
 * registers click areas and the download listener, then attaches the video view or loads the image
 * with Glide.
 */
package com.quamevan.player.ad.bd

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quamevan.player.ad.R
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.ViewUtils
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoTsView
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference

/**
 * createAdIml registers this instance as the feed-load listener, and onFeedAdLoad registers it as
 * the video listener of each returned ad, so every SDK callback lands here.
 */
class BDItemAdCreator(adInfo: AdInfo) : BDAdCreator(adInfo), TTAdNative.FeedAdListener,
    TTFeedAd.VideoAdListener {
    /**
     * Holds the most recently loaded ad. createAdIml clears it so that a setParentView call
     * arriving before the new result does not bind the previous ad.
     */
    private var ad: TTFeedAd? = null
    /**
     * bindData returns without attaching anything while this is null.
     */
    private var context: Context? = null

    /**
     * Any subscription held here is disposed each time bindData binds an ad.
     */
    var disposable: Disposable? = null

    override fun getAdSlot(): AdSlot {
        // Chooses the code id from adInfo.type. Any type other than the two listed, including
        // null, gets the default id.
        val codeId = when (adInfo.type) {
            "ad_play_bref" -> "YOUR_PLAY_BREF_CODE_ID"
            "ad_related_open" -> "YOUR_RELATED_CODE_ID"
            else -> "YOUR_DEFAULT_CODE_ID"
        }
        // Requests exactly one ad, so onFeedAdLoad only ever uses the first element.
        return AdSlot.Builder()
            .setAdCount(1)
            .setCodeId(codeId)//穿山甲
            .setImageAcceptedSize(228, 150)
            .setSupportDeepLink(true)
            .build()
    }

    override fun createAdIml(
        context: Context,
        listener: OnAdDisplayListener?
    ) {
        // Clears the parent view and the ad from any earlier request before the new load starts.
        viewGroup = null
        ad = null
        this.context = context
        try {
            // A null activity throws here and is reported as onAdFailed.
            val ttAdNative = ttAdManager.createAdNative(ViewUtils.getActivityFromContext(context))
            LogUtil.d("[AD]", "LoadFeedAd")
            ttAdNative.loadFeedAd(getAdSlot(), this)
            LogUtil.d("[AD]", "LoadFeedAd end")
        } catch (e: Exception) {
            adFailed = true
            listener?.doSomething("onAdFailed", e)
        }
    }

    /**
     * Empties the parent view so a failed slot shows nothing, then reports the failure as
     * "[code]:message". For example, code 40000 with message "x" is reported as "[40000]:x".
     */
    override fun onError(code: Int, message: String?) {
        LogUtil.d("onError")
        if (null != viewGroup) {
            //清除广告
            viewGroup?.removeAllViews()
        }
        adFailed = true
        listener?.doSomething("onAdFailed", "[$code]:$message")
    }

    private var viewGroup: ViewGroup? = null
    private var videoView: NativeVideoTsView? = null
    /**
     * Runs on the handler's thread. It picks a layout by ad shape, fills convertView with it, and
     * registers interaction before any media is attached.
     */
    private fun bindData(convertView: ViewGroup, ad: TTFeedAd) {
        val clickViews: MutableList<View> = ArrayList()

        //自定义交互区域，按需设置
        val creativeViews: MutableList<View> = ArrayList()

        val adView: View? = ad.adView
        val itemView: ViewGroup
        // image mode 5: video ad
        if (ad.imageMode == TTAdConstant.IMAGE_MODE_VIDEO && adView != null && adView.parent == null) {
            videoView = adView as? NativeVideoTsView
            itemView = LayoutInflater.from(convertView.context)
                .inflate(R.layout.bd_ad_item_video, convertView, false) as ViewGroup
        } else if (ad.imageList != null && ad.imageList.size == 1) {
            itemView = if (adInfo.type == "ad_play_bref") {
                LayoutInflater.from(convertView.context)
                    .inflate(R.layout.bd_ad_pref_img, convertView, false) as ViewGroup
            } else {
                LayoutInflater.from(convertView.context)
                    .inflate(R.layout.bd_ad_item_img, convertView, false) as ViewGroup
            }
            // Making the whole image item a creative view means a tap on it reaches
            // onAdCreativeClick instead of onAdClicked.
            creativeViews.add(itemView)
        } else {
            adFailed = true
            listener?.doSomething("onAdFailed", "No matched ad")
            return
        }
        if (context == null) {
            return
        }
        itemView.findViewById<ImageView>(R.id.ad_close)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // With no dislike options the ad is closed at once. Otherwise the dialog is
                    // shown, and only a selection closes the ad; cancelling leaves it visible.
                    if (ad.filterWords.size == 0) {
                        closeAd()
                        ToastUtils.debugShow("没有 Dislike 选项！")
                        return
                    }
                    val activity = ViewUtils.getActivityFromContext(v.context)
                    val dialog = ad.getDislikeDialog(activity!!)
                    dialog.setDislikeInteractionCallback(object :
                        TTAdDislike.DislikeInteractionCallback {
                        override fun onSelected(
                            position: Int,
                            value: String?
                        ) {
                            LogUtil.d("dislike onSelected")
                            closeAd()
                        }

                        override fun onCancel() {
                            LogUtil.d("dislike cancel")
                        }
                    })
                    dialog.showDislikeDialog()
                }
            })
        // Replaces whatever the slot showed before, such as an earlier ad.
        convertView.removeAllViews()
        convertView.addView(itemView)
        convertView.visibility = View.VISIBLE
        clickViews.add(itemView)
        ad.registerViewForInteraction(
            convertView,
            clickViews,
            creativeViews,
            object : TTNativeAd.AdInteractionListener {
                override fun onAdClicked(
                    view: View,
                    ad: TTNativeAd
                ) {
                    ToastUtils.debugShow("广告被点击")
                }

                override fun onAdCreativeClick(
                    view: View,
                    ad: TTNativeAd
                ) {
                    if (ad.appSize > 0) {
                        ToastUtils.debugShow(ad.title + "已启动后台下载！")
                    }
                    // The flag stays set only when no downloaded file exists, or when
                    // installIfDownloaded returns false for it.
                    creativeClicked = true
                    downloadedFile?.let {
                        if (installIfDownloaded(it)) {
                            creativeClicked = false
                        }
                    }
                }

                override fun onAdShow(ad: TTNativeAd) {
                }
            })
        ad.setDownloadListener(downloadListener)
        disposable?.dispose()
        // bind video view
        if (ad.imageMode == TTAdConstant.IMAGE_MODE_VIDEO && adView != null && adView.parent == null) {
            if (adView is NativeVideoTsView) {
                videoView?.setIsAutoPlay(false)
                videoView?.setIsQuiet(true)
            }
            // Index 0 puts the video beneath the item's other children, such as the close button.
            itemView.addView(adView, 0)
        } else if (ad.imageList != null && ad.imageList.size == 1) {
            // bind image view
            showImageAd(itemView, convertView, ad)
        }
    }

    private fun showImageAd(
        layout: ViewGroup,
        convertView: ViewGroup,
        ad: TTFeedAd
    ) {
        val imageView: ImageView = layout.findViewById(R.id.ad_img)
        val adTitle: TextView = layout.findViewById(R.id.ad_title)
        // Prefers the description, falls back to the title, and uses an empty string when both are
        // null.
        adTitle.text = ad.description ?: ad.title ?: ""
        val activity = ViewUtils.getActivityFromContext(layout.context)
        // Activity.isDestroyed exists only from API 17, so older devices can check isFinishing
        // alone. Glide.with on a destroyed activity throws, which is why the ad is closed instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //API 17及以上
            if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                Glide.with(activity)
                    .load(Uri.parse(ad.imageList[0].imageUrl))
                    .apply(RequestOptions().priority(Priority.HIGH))
                    .thumbnail(UtilBase.getThumbnailRate())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(ImageViewTarget(WeakReference(imageView), ad.imageList[0].imageUrl))
            } else {
                closeAd()
            }
        } else {
            //API 17以下
            if (activity != null && !activity.isFinishing()) {
                Glide.with(activity)
                    .load(Uri.parse(ad.imageList[0].imageUrl))
                    .apply(RequestOptions().priority(Priority.HIGH))
                    .thumbnail(UtilBase.getThumbnailRate())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(ImageViewTarget(WeakReference(imageView), ad.imageList[0].imageUrl))
            } else {
                closeAd()
            }
        }
    }

    /**
     * The video callbacks turn autoplay off again after start, pause and load, so the video only
     * plays when the user starts it.
     */
    override fun onVideoAdStartPlay(ttFeedAd: TTFeedAd?) {
        LogUtil.d(ttFeedAd?.description)
        videoView?.setIsAutoPlay(false)
    }

    override fun onVideoAdContinuePlay(ttFeedAd: TTFeedAd?) {}

    override fun onVideoAdPaused(ttFeedAd: TTFeedAd?) {
        videoView?.setIsAutoPlay(false)
    }

    /**
     * The failure is reported as "errorCode_extraCode". For example, error 3 with extra 7 becomes
     * "3_7".
     */
    override fun onVideoError(errorCode: Int, extraCode: Int) {
        LogUtil.d("[AD]", "onVideoError")
        adFailed = true
        listener?.doSomething("onAdFailed", Throwable("${errorCode}_$extraCode"))
        LogUtil.d("[AD]", "onVideoError end")
    }

    override fun onVideoLoad(ttFeedAd: TTFeedAd?) {
        LogUtil.d("onVideoLoad")
        //防止自动播放
        videoView?.setIsAutoPlay(false)
    }

    /**
     * The video listener is set on every returned ad before the lock is taken, but only the first
     * ad is stored and bound.
     */
    override fun onFeedAdLoad(list: List<TTFeedAd>?) {
        list?.forEach {
            it.setVideoAdListener(this)
        }
        // This shares the lock with setParentView, so exactly one of the two calls sees both the
        // ad and the view and posts the bind.
        synchronized(this) {
            val ad = list?.firstOrNull()
            if (ad != null) {
                this.ad = ad
                viewGroup?.let {
                    bindDataInUi(it, ad)
                }
            }
        }
    }

    /**
     * A no-argument Handler uses the looper of the thread that creates it. The instance must
     * therefore be created on the UI thread for bindData to touch views safely.
     */
    var handler: Handler = Handler()
    private fun bindDataInUi(convertView: ViewGroup, feed: TTFeedAd) {
        // Posting moves binding off the SDK callback thread and onto the handler's looper.
        handler.post(Runnable { bindData(convertView, feed) })
    }

    /**
     * If an ad has already loaded, it is bound into the new parent at once. Otherwise the parent
     * is kept until onFeedAdLoad delivers one.
     */
    override fun setParentView(parentView: ViewGroup) {
        synchronized(this) {
            this.viewGroup = parentView
            this.ad?.let {
                bindDataInUi(parentView, it)
            }
        }

    }
}

/*
 * Loads one feed ad from the ad SDK and shows it in a host ViewGroup as an image card with a
 * title, a description and a close button. createAdIml clears earlier state and starts the load.
 * onFeedAdLoad stores the first ad, and setParentView stores the container; when one of these
 * finds the other already set, it binds the ad. Both methods are synchronized on the instance, so
 * the shared ad and viewGroup fields change under one lock. Binding is posted to the handler, and
 * any failure goes through onError, which sets adFailed and tells the listener.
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
import com.quamevan.player.common.ViewUtils
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd

import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference
import java.util.ArrayList

open class BDRecAdCreator(adInfo: AdInfo) : BDAdCreator(adInfo), TTAdNative.FeedAdListener {
    private var ad: TTFeedAd? = null
    private var viewGroup: ViewGroup? = null
    private var context: Context? = null
    /**
     * Handler() with no looper argument binds to the looper of the thread that builds this
     * creator, and bindData runs on that thread.
     */
    var handler = Handler()
    var disposable: Disposable? = null

    /**
     * Requests exactly one ad, with images accepted at 228 by 150 and deep links allowed.
     */
    override fun getAdSlot(): AdSlot {
        return AdSlot.Builder()
                .setAdCount(1)
                .setCodeId("YOUR_AD_CODE_ID")
                .setImageAcceptedSize(228, 150)
                .setSupportDeepLink(true)
                .build()
    }

    override fun createAdIml(context: Context, listener: OnAdDisplayListener?) {
        // Clearing both fields stops a stale container or ad from an earlier request from being
        // bound, so setParentView must be called again after this.
        viewGroup = null
        ad = null
        this.context = context
        try {
            ttAdManager
                    .createAdNative(ViewUtils.getActivityFromContext(context))
                    .loadFeedAd(getAdSlot(), this)
        } catch (e: Exception) {
            // An exception from creating the loader or starting the load takes the same path as an
            // SDK error, with code -1.
            onError(-1, e.message)
        }
    }

    override fun onError(code: Int, message: String?) {
        // Removes any partly shown card from the container before the failure is flagged.
        viewGroup?.removeAllViews()
        LogUtil.d("onError")
        adFailed = true
        listener?.doSomething("onAdFailed", Throwable("[$code] $message"))
    }

    private fun bindData(convertView: ViewGroup, ad: TTFeedAd) {
        val views: MutableList<View> = ArrayList()
        // Only an ad with exactly one image is shown; a null list, an empty list or several images
        // fall to the else branch and report "No matched ad".
        if (ad.imageList != null && ad.imageList.size == 1) {
            val adView: ViewGroup = LayoutInflater.from(convertView.context).inflate(R.layout.bd_ad_item_img_rec, convertView, false) as ViewGroup
            views.add(adView)
            adView.findViewById<ImageView>(R.id.ad_close).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // With no filter words there is nothing to offer in a dislike dialog, so the
                    // ad is closed at once.
                    if (ad.filterWords.size == 0) {
                        closeAd()
                        ToastUtils.debugShow("没有 Dislike 选项！")
                    } else {
                        val activity = ViewUtils.getActivityFromContext(view.context)
                        val dislikeDialog = ad.getDislikeDialog(activity!!)
                        dislikeDialog.setDislikeInteractionCallback(object : TTAdDislike.DislikeInteractionCallback {
                            override fun onSelected(code: Int, message: String?) {
                                LogUtil.d("dislike onSelected")
                                closeAd()
                            }

                            override fun onCancel() {
                                LogUtil.d("dislike cancel")
                            }
                        })
                        dislikeDialog.showDislikeDialog()
                    }
                }
            })
            // Replaces the container's content and forces wrap_content height and visibility, so
            // the card shows whatever size or visibility the container had before.
            convertView.removeAllViews()
            convertView.addView(adView)
            convertView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            convertView.visibility = View.VISIBLE
            val creativeViews: MutableList<View> = ArrayList()
            creativeViews.add(adView)
            // The inflated card is registered both as a clickable view and as a creative view, so
            // creative clicks reach onAdCreativeClick.
            ad.registerViewForInteraction(convertView, creativeViews, views, object : TTNativeAd.AdInteractionListener {
                override fun onAdClicked(view: View, ad: TTNativeAd) {
                    ToastUtils.debugShow("广告被点击")
                }

                override fun onAdCreativeClick(view: View, ad: TTNativeAd) {
                    // The flag stays set unless installIfDownloaded returns true for an already
                    // downloaded file, which clears it.
                    creativeClicked = true
                    if (ad.appSize > 0) {
                        ToastUtils.debugShow("已启动后台下载！")
                    }
                    val downloadedFile = downloadedFile
                    if (downloadedFile != null) {
                        if (installIfDownloaded(downloadedFile)) {
                            creativeClicked = false
                        }
                    }
                    ToastUtils.debugShow("广告创意按钮被点击")
                }

                override fun onAdShow(ad: TTNativeAd) {
                }
            })
            ad.setDownloadListener(downloadListener)
            // Any earlier subscription held in disposable is disposed before the image is loaded.
            disposable?.dispose()
            showImageAd(adView, convertView, ad)
        } else {
            adFailed = true
            listener?.doSomething("onAdFailed", "No matched ad")
        }
    }

    private fun showImageAd(adView: ViewGroup, convertView: ViewGroup, ad: TTFeedAd) {
        val imageView = adView.findViewById<ImageView>(R.id.ad_img)
        val textTitle = adView.findViewById<TextView>(R.id.ad_title)
        val textDesc = adView.findViewById<TextView>(R.id.ad_desc)
        val title = ad.title
        textTitle.text = title ?: ""
        val description = ad.description
        textDesc.text = description ?: ""
        val activity = ViewUtils.getActivityFromContext(adView.context)
        // Loading goes ahead only when the activity is neither finishing nor, on API 17+,
        // destroyed.
        if (activity != null && !activity.isFinishing
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed)) {
            // Loads the first image at high priority with a cross-fade, into a target that holds
            // the ImageView only through a WeakReference.
            Glide.with(adView.context)
                    .load(Uri.parse(ad.imageList[0].imageUrl))
                    .apply(RequestOptions().priority(Priority.HIGH))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(ImageViewTarget(WeakReference(imageView), ad.imageList[0].imageUrl))
        } else {
            // If there is no live activity, the ad is closed instead of loading the image.
            closeAd()
        }
    }

    /**
     * 在信息流中获取广告信息
     */
    @Synchronized
    override fun onFeedAdLoad(feeds: List<TTFeedAd>?) {
        // A null list and an empty list both report code -1 with an empty message.
        if (feeds == null) {
            onError(-1, "")
        } else {
            val feedAd = feeds.firstOrNull()
            if (feedAd == null) {
                onError(-1, "")
            } else {
                ad = feedAd
                // With no container yet, the ad is only stored, and setParentView binds it later.
                viewGroup?.let {
                    bindDataInUi(it, feedAd)
                }
            }
        }
    }

    private fun bindDataInUi(convertView: ViewGroup, feed: TTFeedAd) {
        // bindData works on views, so it runs on the handler's looper thread and not on the
        // calling thread.
        handler.post(object : Runnable {
            override fun run() {
                bindData(convertView, feed)
            }
        })
    }

    @Synchronized
    override fun setParentView(view: ViewGroup) {
        // Empties and stores the new container; an ad that has already loaded is bound to it right
        // away.
        view.removeAllViews()
        viewGroup = view
        ad?.let { bindDataInUi(view, it) }
    }
}

/*
 * Loads one feed ad on a background thread and shows it as a pre-roll inside a parent view, using
 * either a video layout or a single-image layout. The ad and the parent can arrive in either
 * order: onFeedAdLoad and setParentView each store their half under the object's lock and post the
 * binding to the handler once both are set. A skip label counts down adInfo.period through an Rx
 * interval. Video playback is tracked by a second interval or a fixed delay, which reports
 * ADS_ALL_COMPLETE and then closes the ad. Load, image and video failures empty the parent and
 * report onAdFailed or onAdClosed to the display listener.
 */
package com.quamevan.player.ad.bd

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.quamevan.player.ad.R
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.NetUtil
import com.quamevan.player.common.TextUtil
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.UtilBase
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
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoTsView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit
import kotlin.math.absoluteValue

open class BDPreAdCreator(adInfo: AdInfo) : BDAdCreator(adInfo), TTAdNative.FeedAdListener, TTFeedAd.VideoAdListener {
    /**
     * Polls the video progress bar; disposed when a new load starts and once completion is
     * detected.
     */
    private var videoProgressDisposable: Disposable? = null
    private var disposable: Disposable? = null
    /**
     * Set only when the ad's view is a NativeVideoTsView; setQuiet does nothing while this is
     * null.
     */
    private var videoView: NativeVideoTsView? = null
    private var ad: TTFeedAd? = null
    /**
     * Parent container given by setParentView; close and error paths empty it with removeAllViews
     * but never reset it to null.
     */
    internal var viewGroup: ViewGroup? = null
    private var countdownDisposable: Disposable? = null
    /**
     * The ad_close label of the inflated layout; it is nulled on close, so countdown ticks that
     * arrive afterwards update nothing.
     */
    internal var closeBtn: TextView? = null
    /**
     * Handler() with no looper binds to the constructing thread's looper, and bindDataInUi posts
     * view work there.
     */
    internal var handler = Handler()

    /**
     * Cancels the timers and pending handler callbacks of a previous load first, so they cannot
     * close or relabel the new ad. Results arrive later through onFeedAdLoad or onError, because
     * this object is the FeedAdListener.
     */
    override fun createAdIml(context: Context, listener: OnAdDisplayListener?) {
        disposable?.dispose()
        videoProgressDisposable?.dispose()
        countdownDisposable?.dispose()
        handler.removeCallbacksAndMessages(null)

        try {
            val mTTAdNative = ttAdManager.createAdNative(context)
            val loadAd = Thread(Runnable {
                try {
                    LogUtil.d("[AD]", "LoadFeedAd")
                    // Only exceptions thrown synchronously by loadFeedAd are caught here; failures
                    // reported by the SDK come back through onError.
                    mTTAdNative.loadFeedAd(getAdSlot(), this)
                    LogUtil.d("[AD]", "LoadFeedAd started")
                } catch (e: Exception) {
                    if (listener != null) {
                        listener.doSomething("onAdFailed", e)
                    }
                }
            })
            loadAd.start()
            // Runs on the calling thread right after the loader thread starts, so it does not wait
            // for the load.
            ttAdManager.requestPermissionIfNecessary(context)
        } catch (e: Exception) {
            if (listener != null) {
                listener.doSomething("onAdFailed", e)
            }
        }

    }

    private fun bindData(convertView: ViewGroup, ad: TTFeedAd) {
        val adView = ad.adView
        val adLayout: ViewGroup
        // The video layout is used only for a video-mode ad whose view is not attached elsewhere.
        // Otherwise exactly one image is required: an ad with three images reports "No matched ad"
        // and the parent stays empty.
        if (ad.imageMode == TTAdConstant.IMAGE_MODE_VIDEO && ad.adView != null && ad.adView.parent == null) {
            videoView = if (adView is NativeVideoTsView) adView else null
            adLayout = LayoutInflater.from(convertView.context).inflate(R.layout.bd_ad_pre_video, convertView, false) as ViewGroup
        } else {
            if (ad.imageList == null || ad.imageList.size != 1) {
                convertView.setOnClickListener(null)

                val listener = listener
                listener?.doSomething("onAdFailed", "No matched ad")
                return
            } else {
                adLayout = LayoutInflater.from(convertView.context).inflate(R.layout.bd_ad_pre_img, convertView, false) as ViewGroup
            }
        }
        convertView.removeAllViews()
        convertView.addView(adLayout)
        convertView.visibility = View.VISIBLE
        // The whole inflated layout is registered as both the click view and the creative view.
        val clickViews = ArrayList<View>()
        clickViews.add(adLayout)
        val creativeViews = ArrayList<View>()
        creativeViews.add(adLayout)
        ad.registerViewForInteraction(convertView, clickViews, creativeViews, object : TTNativeAd.AdInteractionListener {
            override fun onAdClicked(view: View, ad: TTNativeAd) {
                ToastUtils.debugShow("广告被点击")
            }

            override fun onAdCreativeClick(view: View, ad: TTNativeAd) {
                // The flag is cleared again only when a downloaded file exists and
                // installIfDownloaded returns true.
                creativeClicked = true
                if (ad.appSize > 0) {
                    ToastUtils.debugShow("已启动后台下载！")
                }
                val downloadedFile = downloadedFile
                if (downloadedFile != null && installIfDownloaded(downloadedFile)) {
                    creativeClicked = false
                }
            }

            override fun onAdShow(ad: TTNativeAd) {

            }
        })
        ad.setDownloadListener(downloadListener)
        val closeView = adLayout.findViewById<TextView>(R.id.ad_close)
        if (closeView != null) {
            closeBtn = closeView
        }
        // The first countdown starts after 5 s on Wi-Fi and after 2 s otherwise. It is restarted
        // with no delay once the image is ready or the video starts playing.
        showCloseBtn(if (NetUtil.isWIFIAvailable()) 5000L else 2000L)
        // adView has not been added yet at this point, so its parent is still null here for a
        // video ad.
        if (ad.imageMode == TTAdConstant.IMAGE_MODE_VIDEO && adView != null && adView.parent == null) {
            val muteBtn = adLayout.findViewById<CheckBox>(R.id.ad_volume_btn)
            if (muteBtn != null) {
                // The mute box starts checked, and its change listener does nothing.
                muteBtn.isChecked = true
                muteBtn.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (buttonView.isPressed) {

                    }
                }
            }

            // Index 0 places the video behind the layout's other children in drawing order.
            adLayout.addView(adView, 0)
            // 设置视频广告静音模式
            val audioService = adLayout.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Mute follows the current music volume: at volume 0 the video plays quietly. Autoplay
            // is on in both cases.
            if (audioService.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0) {
                setQuiet(true, true)
            } else {
                setQuiet(false, true)
            }
        } else {
            if (ad.imageList != null && ad.imageList.size == 1) {
                showImageAd(adLayout, convertView, ad)
            }
        }
    }

    /**
     * Runs the base close, then empties the parent, which also stops the countdown and reports
     * onAdClosed.
     */
    override fun closeAd() {
        super.closeAd()
        if (viewGroup != null) {
            closeAd(viewGroup!!)
        }
    }

    /**
     * Same as closeAd(viewGroup) but without the base closeAd. The skip label and auto-close use
     * this path.
     */
    internal fun clearAd() {
        if (viewGroup != null) {
            closeAd(viewGroup!!)

        }
    }

    /**
     * Nulling closeBtn turns later countdown updates to the label into no-ops.
     */
    internal fun closeAd(convertView: ViewGroup) {
        countdownDisposable?.dispose()
        convertView.removeAllViews()
        closeBtn = null
        val listener = listener
        listener?.doSomething("onAdClosed")
    }

    private fun showImageAd(adLayout: View, convertView: ViewGroup, ad: TTFeedAd) {
        val adImg = adLayout.findViewById<ImageView>(R.id.ad_img)
        val title = adLayout.findViewById<TextView>(R.id.ad_title)
        val period = adInfo.period / 1000
        val acty = ViewUtils.getActivityFromContext(adLayout.context)
        if (acty != null) {
            // isDestroyed exists only from API 17, so older devices check isFinishing alone before
            // loading.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !acty.isDestroyed)
                    && !acty.isFinishing) {
                val urlImg = ad.imageList[0].imageUrl
                // A failed load closes the ad. A loaded image restarts the countdown with no delay
                // and with autoClose, so the ad closes itself when the period ends. Returning
                // false lets Glide apply the result to the view as usual.
                Glide.with(adLayout).load(Uri.parse(urlImg)).apply(RequestOptions().priority(Priority.HIGH)).transition(DrawableTransitionOptions.withCrossFade()).thumbnail(UtilBase.getThumbnailRate()).listener(object : RequestListener<Drawable> {

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        closeAd(convertView)
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?,
                                                 dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        showCloseBtn(0, true)
                        return false
                    }
                }).into(adImg)
            }
            // The title falls back to the description and then to an empty string. It is set
            // whenever the activity is found, even if the image load was skipped.
            var titleStr: CharSequence? = ad.title
            if (titleStr == null) {
                titleStr = ad.description
            }
            title.text = if (titleStr == null) "" else titleStr
        }

    }


    /**
     * Restarts the countdown with no delay and without autoClose, so the video stays until it
     * completes or the user skips it.
     */
    override fun onVideoAdStartPlay(ttFeedAd: TTFeedAd?) {
        showCloseBtn(0)
        if (videoView != null && videoView is ViewGroup) {
            val videoProgress = viewGroup?.findViewById<ProgressBar>(R.id.tt_video_progress)
            if (videoProgress != null) {
                // Emits ticks 1..75, the first at once and then one per second, so tick 75 arrives
                // about 74 s after playback starts. Reaching tick 75 or progress 100 waits 2 s,
                // then reports ADS_ALL_COMPLETE and closes. An already emptied parent skips this.
                videoProgressDisposable = Observable.intervalRange(1, 75, 0, 1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    if (it != null && it.toInt() == 75 || videoProgress.progress == 100) {
                        val vg = viewGroup?.takeIf { it.childCount > 0 }
                                ?: return@subscribe
                        videoProgressDisposable?.dispose()
                        handler.postDelayed(Runnable {
                            doSomething("ADS_ALL_COMPLETE")
                            closeAd(vg)
                        }, 2000)
                    }
                }, {}, {})
            } else {
                // Without a progress bar, completion falls back to a fixed delay of 15 s.
                handler.postDelayed(Runnable {
                    val vg = viewGroup?.takeIf { it.childCount > 0 }
                            ?: return@Runnable

                    doSomething("ADS_ALL_COMPLETE")

                    closeAd(vg)
                }, 15000)
            }
        }
    }

    /**
     * Counts down adInfo.period in whole seconds. With period 5000 ms the ticks are 0..5, one per
     * second after delay, and the label shows "5s" down to "0s". The button turns visible on the
     * first tick. Disposing countdownDisposable first means a new call replaces any running
     * countdown.
     */
    fun showCloseBtn(delay: Long, autoClose: Boolean = false) {
        val period = adInfo.period / 1000
        countdownDisposable?.dispose()

        // The click handler is removed so the label cannot skip while the countdown runs.
        closeBtn?.setOnClickListener(null)

        countdownDisposable = Observable.intervalRange(0, period + 1, delay, 1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({
            if (it == null || it.toInt() != 0) {

            } else {
                closeBtn?.visibility = View.VISIBLE
            }
            // With period 5, tick 2 shows "3s" in red, followed by the skip_after text in white.
            // With period 0, one tick shows "0s" and the countdown then completes.
            val num = (period - it!!).absoluteValue.toString() + "s"
            closeBtn?.text = TextUtil.getMultiColorText(arrayOf(num, TextUtil.getString(R.string.skip_after)), intArrayOf(Color.RED, Color.WHITE))

        }, {
            // If the interval fails, the label still turns into an active skip button.
            if (closeBtn != null) {
                closeBtn?.text = TextUtil.getString(R.string.skip)
            }

            closeBtn?.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {
                    clearAd()
                }
            })
        }, {
            // With autoClose the ad clears itself when the countdown ends. Otherwise the label
            // becomes a skip button that clears the ad when tapped.
            if (autoClose) {
                clearAd()
            } else {
                if (closeBtn != null) {
                    closeBtn!!.text = TextUtil.getString(R.string.skip)
                }

                closeBtn?.setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                clearAd()
                            }
                        }

                )
            }
        })
    }

    override fun onVideoAdContinuePlay(ttFeedAd: TTFeedAd?) {

    }


    override fun onVideoAdPaused(ttFeedAd: TTFeedAd?) {

    }


    /**
     * Empties the parent at once and reports the failure 1 s later on the handler. Codes 3 and 7
     * give the message "3_7".
     */
    override fun onVideoError(errorCode: Int, extraCode: Int) {
        LogUtil.d("[AD]", "onVideoError")
        if (viewGroup != null) {
            viewGroup!!.removeAllViews()
        }
        handler.postDelayed({
            val listener = listener
            listener?.doSomething("onAdFailed", Throwable(errorCode.toString() + "_" + extraCode))
            LogUtil.d("[AD]", "onVideoError end")
        }, 1000)

    }

    override fun onVideoLoad(ad: TTFeedAd?) {
        LogUtil.d("onVideoLoad")
    }


    /**
     * Every returned ad gets the video listener, but only the first is kept and bound. A null or
     * empty list returns with no callback to the display listener.
     */
    override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
        if (ads != null && ads.isNotEmpty()) {
            ads.forEach {
                it.setVideoAdListener(this)
            }
        }
        // The lock is shared with setParentView: whichever of the two runs second sees both the ad
        // and the parent and does the binding.
        synchronized(this@BDPreAdCreator) {
            val ad = ads?.firstOrNull() ?: return
            this.ad = ad
            if (viewGroup != null) {
                bindDataInUi(viewGroup!!, ad)
            }
        }
    }

    /**
     * Binding is posted to the handler's thread, because this can be reached from the SDK callback
     * as well as from setParentView.
     */
    private fun bindDataInUi(convertView: ViewGroup, ad: TTFeedAd) {
        handler.post {
            convertView.removeAllViews()
            bindData(convertView, ad)
        }

    }

    /**
     * Unlike onVideoError, this reports at once. The message is "code_message", for example
     * "-1_timeout".
     */
    override fun onError(errorCode: Int, errorMsg: String?) {
        LogUtil.d("[AD]", "onError")
        if (viewGroup != null) {
            viewGroup!!.removeAllViews()
        }
        val listener = listener
        listener?.doSomething("onAdFailed", Throwable(errorCode.toString() + "_" + errorMsg))
        LogUtil.d("[AD]", "onError end")
    }

    /**
     * Requests one horizontal ad with 1280x720 images and deep-link support.
     */
    override fun getAdSlot(): AdSlot {
        return AdSlot.Builder().setCodeId("YOUR_CODE_ID").setImageAcceptedSize(1280, 720).setSupportDeepLink(true).setAdCount(1).setUserID("").setOrientation(TTAdConstant.HORIZONTAL).build()
    }

    /**
     * If an ad has already loaded, it is bound now; otherwise onFeedAdLoad binds it when it
     * arrives.
     */
    override fun setParentView(view: ViewGroup) {
        synchronized(this@BDPreAdCreator) {
            this.viewGroup = view
            ad?.let { bindDataInUi(view, it) }
        }
    }

    /**
     * Sets mute and autoplay on the video view; it has no effect for image ads, where videoView
     * stays null.
     */
    private fun setQuiet(quiet: Boolean, autoplay: Boolean) {
        if (videoView != null) {
            videoView!!.setIsQuiet(quiet)
        }
        videoView?.setIsAutoPlay(autoplay)
    }
}

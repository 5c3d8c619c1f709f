/*
 * Handles player, network and controller events for one playback and decides whether a pre-roll ad
 * runs before playback starts. onPrepared either resumes playback at once or pauses and schedules
 * showPreAd, whose callback later calls resumePlay. The isPaused, isShowingVideoPreAd and
 * showingAdPaused flags are shared between onPrepared, onPause, onResume and the ad callback. They
 * are updated under synchronized(this), so an ad that comes due while the screen is paused is
 * deferred until onResume.
 */
package com.quamevan.player.play.controller

import android.view.View
import android.widget.CompoundButton
import com.quamevan.player.common.BitmapUtil
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.NetUtil
import com.quamevan.player.common.TextUtil
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.ad.controller.AdCallback
import com.quamevan.player.play.PlayerRelatedGetter
import com.quamevan.player.play.R
import com.quamevan.player.play.widget.MediaController
import com.quamevan.player.play.widget.SuperPlayer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import tv.danmaku.ijk.media.player.IMediaPlayer

open class PlayerListener(
        private val playerPresenter: PlayerPresenter,
        private val playerOperator: PlayerOperator,
        private var isLocalPath: Boolean,
        private val playId: Int)
    : IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnBufferingUpdateListener,
        SuperPlayer.OnNetChangeListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnPreparedListener,
        CompoundButton.OnCheckedChangeListener,
        MediaController.OnPauseAndResumeClickListener,
        View.OnClickListener,
        SuperPlayer.OnActCompleteListener {

    override fun onComplete(mp: IMediaPlayer) {

    }

    /**
     * Makes showController(-1) run only once, on the first resumePlay that finds the player
     * playing.
     */
    private var isInitialized = false
    @Volatile private var isPaused = false
    @Volatile private var isShowingVideoPreAd = false
    var playerRelatedGetter: PlayerRelatedGetter? = null
    /**
     * True when an ad came due while paused and still waits for onResume to show it.
     */
    private var showingAdPaused: Boolean = false

    override fun onWifi() {
    }

    override fun onMobile() {
        if (!isLocalPath) {
            playerOperator.pause(false)
        }
        ToastUtils.show(TextUtil.getString(R.string.player_not_wifi))
    }

    override fun onDisConnect() {
        if (!isLocalPath) {
            ToastUtils.show(TextUtil.getString(R.string.net_disconnect))
        }
    }

    override fun onNoAvailable() {
        if (!isLocalPath) {
            ToastUtils.show(TextUtil.getString(R.string.net_not_available))
        }
    }

    override fun onPrepared(mediaPlayer: IMediaPlayer?) {
        // Resumes at once only when WiFi is down and no pre-roll applies (no cached event, a local
        // file, ad already ended or disabled); every other case takes the ad path below.
        if (!NetUtil.isWIFIAvailable()
                && (playerOperator.cachePlayVideoEvent == null
                        || playerOperator.cachePlayVideoEvent!!.isLocalPath
                        || playerOperator.isPreAdEnded || !playerOperator.isPreAdEnable)) {
            // Volatile check first, then a recheck under the lock, so a concurrent ad start is not
            // overridden by a direct resume.
            if (!isShowingVideoPreAd) {
                synchronized (this) {
                    if (!isShowingVideoPreAd) {
                        resumePlay(false)
                    }
                }
            }
            return
        }
        // Holds playback, marks buffering done and caches the duration before the ad covers the
        // player.
        playerOperator.pause(true)
        playerOperator.bufferEnded = true
        if (mediaPlayer != null) {
            playerOperator.cachedDuration = mediaPlayer.duration
        }
        synchronized(this) {
            isShowingVideoPreAd = true
            if (!isPaused) {
                showingAdPaused = false
                // Handler() binds to the calling thread's Looper, so this must run on a Looper
                // thread; the ad appears 500 ms later.
                android.os.Handler().postDelayed({ showPreAd() }, 500)
            } else {
                showingAdPaused = true
            }
        }
    }

    /**
     * clearState is true only from the ad callback, which first undoes any background pause. start
     * runs only while the screen is not paused; the controller and pause button update either way.
     */
    fun resumePlay(clearState: Boolean) {
        playerOperator.restoreSensor()
        playerOperator.setEnable(true)
        playerPresenter.hideBtDlPopup()
        playerOperator.hideVideoChangeLoading()
        playerPresenter.showBufferingProgress(true)
        if (!isPaused) {
            if (clearState) {
                playerOperator.resumePlayIfPauseInBg()
            }
            playerOperator.start(true)
        }
        playerOperator.showController()
        playerOperator.updatePausePlay(true, true)
        if (playerOperator.isPlaying && !isInitialized) {
            playerOperator.showController(-1)
            isInitialized = true
        }
        val speed = playerOperator.speed
        // A speed above 1 is written back through the setter so it applies to the resumed stream.
        if (speed > 1) {
            playerOperator.speed = speed
        }
    }

    override fun onInfo(mp: IMediaPlayer, what: Int, extra: Int): Boolean {
        when (what) {
            // buffering started
            701 -> {
                playerOperator.bufferEnded = false
                // Whether this pause is forced follows the operator's current isForcePause.
                playerOperator.pause(playerOperator.isForcePause)
                playerPresenter.onBufferingStart()
            }
            // buffering ended
            702 -> {
                playerOperator.bufferEnded = true
                playerOperator.start(false)
                playerPresenter.onBufferingEnd()
            }
            // buffered amount update
            704 -> {
                playerOperator.secondProgress = extra
            }
        }
        // Every info code is reported as handled, including ones not listed above.
        return true
    }

    override fun onBufferingUpdate(mp: IMediaPlayer, percent: Int) {
        playerPresenter.setLoadRateViewText(mp, percent)
    }

    override fun onError(mp: IMediaPlayer, what: Int, extra: Int): Boolean {
        val event = playerOperator.cachePlayVideoEvent
        // This shadows the constructor's isLocalPath and is read from the cached event, so a
        // missing event counts as not local and not downloading.
        val isLocalPath = null != event && event.isLocalPath
        // Bounds are exclusive: 45 counts as partial, but 0 and 100 do not.
        val isDownloading = null != event && event.downloadPercent > 0 && event.downloadPercent < 100

        if (!isLocalPath && !NetUtil.isNetworkAvailable(UtilBase.getAppContext())) {
            playerOperator.onFailed(true, TextUtil.getString(R.string.retry_after_net_available), playId)
        } else if (isLocalPath && isDownloading) {
            playerOperator.onFailed(true, TextUtil.getString(R.string.occur_error_due_to_partly_dl), playId, what, false)
        } else {
            // The detail text joins both codes, so what=1, extra=-1004 gives "(1_-1004)"; only
            // what == -10000 selects the other message.
            val content: String = if (what == -10000) {
                TextUtil.getString(R.string.occur_error_due_wrong_add, "($what" + "_" + extra + ")", 1003)
            } else {
                TextUtil.getString(R.string.occur_error_during_playing, "($what" + "_" + extra + ")", 1003)
            }
            playerOperator.onFailed(true, content,
                    playId,
                    what,
                    true)
        }
        return true
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The save task reads the button through a weak reference; if the button or its context is
        // gone, nothing is emitted and no toast appears.
        val weakButton: WeakReference<CompoundButton> = WeakReference(buttonView)
        val id = buttonView.id
        if (id == R.id.mediacontroller_screenshot) {
            // The frame is grabbed on the calling thread; only the gallery save runs on the io
            // scheduler, with the result shown on the main thread.
            val imageMap = playerOperator.playerShot
            if (null == imageMap) {
                ToastUtils.show(TextUtil.getString(R.string.failed_save_screenshot, ", " + TextUtil.getString(R.string.failed_get_screenshot)))
                return
            }
            Observable.create<String> {
                if (null != weakButton.get()) {
                    val button = weakButton.get()
                    if (button != null) {
                        val c = button.context
                        if (c != null) {
                            val savedPath: String? = BitmapUtil.saveImageToGallery(c, imageMap)
                            // A null saved path becomes an empty string, which the subscriber
                            // reports as a failed save.
                            it.onNext(savedPath ?: "")
                        }
                    }
                }
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ path ->
                        if (!TextUtil.isEmpty(path)) {
                            ToastUtils.show(TextUtil.getString(R.string.succeed_save_screenshot, path))
                        } else {
                            ToastUtils.show(TextUtil.getString(R.string.failed_save_screenshot, ""))
                        }
                    }, { e ->
                        LogUtil.e(e)
                    })
        }
    }

    override fun onPauseClick() {
        playerOperator.showPauseAd()
    }

    override fun onStartClick() {
        playerOperator.closePauseAd()
    }

    fun onPause() {
        isPaused = true
    }

    /**
     * Returns true only when an ad was deferred during the pause; the ad is then scheduled 500 ms
     * later, as in onPrepared.
     */
    fun onResume(): Boolean {
        isPaused = false
        synchronized(this) {
            if (!isShowingVideoPreAd || !showingAdPaused) {
                return false
            }
            showingAdPaused = false
            android.os.Handler().postDelayed({ showPreAd() }, 500)
        }
        return true
    }


    /**
     * The player is hidden and the sensor turned off while the ad shows; both are undone when the
     * callback receives "resumePlay".
     */
    private fun showPreAd() {
        playerOperator.hidePlayer()
        playerOperator.forceNoSensor()
        playerOperator.showPreAd(object : AdCallback {
            override fun doSomething(action: String?, params: Array<out Any>?): Void? {
                if ("resumePlay" == action) {
                    LogUtil.d("[AD]", "resumePlay")
                    playerOperator.forceRestoreSensor()
                    playerOperator.hidePreAdContainer()
                    playerOperator.displayPlayer()
                    isShowingVideoPreAd = false
                    // Clears the ad flag before resumePlay(true) restarts playback, then marks the
                    // pre-roll ended on the operator.
                    resumePlay(true)
                    playerOperator.preAdEnded = true
                } else if ("ADS_ALL_COMPLETE" == action) {
                    playerOperator.savePreAdDone()
                }
                return null
            }

        })
    }

    override fun onClick(v: View) {
        val viewId = v.id
        if (viewId == R.id.mediacontroller_choose_episode) {
            // playerRelatedGetter must be set before this click arrives, or the !! throws
            // NullPointerException.
            playerOperator.showEpisodes(v.context, playerRelatedGetter!!)
        }
    }
}

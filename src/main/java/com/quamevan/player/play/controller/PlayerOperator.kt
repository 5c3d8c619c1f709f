package com.quamevan.player.play.controller

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import com.altevia.player.db.film.FilmDBUtil
import com.altevia.player.db.film.bean.FilmStage
import com.me.jpacg.videoproxy.PlayProxyManager
import com.me.jpacg.videoproxy.VideoProxyServer
import com.quamevan.player.common.UtilBase
import com.quamevan.player.common.ad.controller.AdCallback
import com.quamevan.player.common.ad.controller.VideoPauseAdCtr
import com.quamevan.player.common.ad.controller.VideoPreAdCtr
import com.quamevan.player.paly.PlayVideoEvent
import com.quamevan.player.play.EpisodeInsidePlayerFragment
import com.quamevan.player.play.PlayerRelatedGetter
import com.quamevan.player.play.R
import com.quamevan.player.play.widget.MediaController
import com.quamevan.player.play.widget.SuperPlayer
import org.greenrobot.eventbus.EventBus

/**
 * Drives one SuperPlayer for a screen: plays URLs (directly or through the local proxy), relays
 * the controls, shows the cover text of a failure or a change, the pre-roll and pause ads, the
 * orientation sensor and the episodes panel. cachePlayVideoEvent is the film episode playing, null
 * for a plain URL.
 */
class PlayerOperator(var cachePlayVideoEvent: PlayVideoEvent?) {
    private lateinit var superPlayer: SuperPlayer
    private lateinit var contentView: View
    private var activity: Activity? = null
    private var playId = 0
    private var noSensor = false
    private var proxyServer: VideoProxyServer? = null
    private val handler = Handler(Looper.getMainLooper())
    private val preAdCtr = VideoPreAdCtr.instance()
    private val pauseAdCtr = VideoPauseAdCtr()

    /** The film screen's reaction to a failure of the current play: (what, switchable). */
    var onFailedListener: ((Int, Boolean) -> Unit)? = null
    var preAdEnded = false
    val isPreAdEnded: Boolean
        get() = preAdEnded
    var cachedDuration: Long = 0
    var cachedCurrentPos: Int = 0
    var secondProgress: Int = 0
        set(value) {
            field = value
            superPlayer.mCustomMediaController.setSecondProgress(value)
        }

    /** A pre-roll ad is due: a film episode off the network, ads on and shown long enough ago. */
    val isPreAdEnable: Boolean
        get() = cachePlayVideoEvent?.isLocalPath == false && preAdCtr.isEnable && preAdCtr.isPassedMinShowInterval(PRE_AD_KEY)
    val isPlaying: Boolean
        get() = superPlayer.videoView.isPlaying
    val isForcePause: Boolean
        get() = superPlayer.videoView.isForcePause
    val duration: Long
        get() = superPlayer.videoView.duration.toLong()
    val currentPosition: Int
        get() = superPlayer.videoView.currentPosition
    var bufferEnded: Boolean
        get() = superPlayer.videoView.isBufferEnded
        set(value) = superPlayer.videoView.setBufferEnded(value)
    /** The speed chosen in the controller; setting it applies it to the video. */
    var speed: Float
        get() = superPlayer.mCustomMediaController.speed
        set(value) = superPlayer.videoView.setSpeed(value)

    /** The picture of the video view, or null before it has a size. */
    val playerShot: Bitmap?
        get() {
            val view = superPlayer.videoView
            if (view.width <= 0 || view.height <= 0) return null
            return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        }

    fun initPlayerViews(rootView: View) {
        contentView = rootView
        superPlayer = rootView.findViewById(R.id.video_play_super_player)
    }

    fun initController(activity: Activity, params: ViewGroup.LayoutParams) {
        this.activity = activity
        superPlayer.initController(activity)
        superPlayer.mCustomMediaController.layoutParams = params
    }

    fun initListeners(listener: PlayerListener, positionListener: MediaController.OnPositionChangeListener) {
        superPlayer.videoView.setOnPreparedListener(listener)
        superPlayer.videoView.setOnInfoListener(listener)
        superPlayer.videoView.setOnBufferingUpdateListener(listener)
        superPlayer.setOnErrorListener(listener)
        superPlayer.setOnActCompleteListener(listener)
        superPlayer.setOnNetChangeListener(listener)
        superPlayer.registerNetReceiver()
        superPlayer.setOnPositionChangeListener(positionListener)
        superPlayer.mCustomMediaController.setOnPauseAndResumeClickListener(listener)
        contentView.findViewById<CompoundButton>(R.id.mediacontroller_screenshot).setOnCheckedChangeListener(listener)
        contentView.findViewById<View>(R.id.mediacontroller_choose_episode).setOnClickListener(listener)
    }

    fun applyPureMode() {
        superPlayer.applyPureMode()
    }

    /** Failures reported for another play id than this one are of an earlier play and ignored. */
    fun setPlayId(playId: Int) {
        this.playId = playId
    }

    /**
     * exo: the player's own engine rather than Android's MediaPlayer; erm: the source is an
     * encrypted m3u8, played through the local proxy; force: start at once (live).
     */
    fun play(url: String, position: Long, headers: Map<String, String>?, exo: Boolean, erm: Boolean, force: Boolean) {
        superPlayer.videoView.setUseAndroidMediaPlayer(!exo)
        if (erm) {
            playWithProxy(url, position, headers, force)
        } else {
            closeProxy()
            play(url, position, headers, force)
        }
    }

    fun play(url: String, position: Long, headers: Map<String, String>?, force: Boolean) {
        superPlayer.play(url, position, headers, null, force)
    }

    /** The proxy serves url as http://127.0.0.1:port/hello/index.m3u8, decrypting its segments. */
    private fun playWithProxy(url: String, position: Long, headers: Map<String, String>?, force: Boolean) {
        closeProxy()
        val server = VideoProxyServer(0, PlayWithProxyListener(this, url, position, headers, force, handler))
        server.setPlayUrl(url)
        proxyServer = server
        PlayProxyManager.playProxies.add(PlayProxyManager.playProxyService.submit(server))
    }

    private fun closeProxy() {
        proxyServer?.close()
        proxyServer = null
        PlayProxyManager.stopPlayProxies()
    }

    fun pause(force: Boolean) {
        superPlayer.videoView.pause(force)
    }

    fun start(force: Boolean) {
        superPlayer.videoView.start(force)
    }

    fun initializedPlayer(): Boolean = superPlayer.isHasSetUrl

    fun resumePlayIfPauseInBg() {
        if (isForcePause) start(true)
    }

    fun setEnable(enable: Boolean) {
        superPlayer.mCustomMediaController.setTouchEnable(enable)
    }

    fun showController(timeout: Int = MediaController.DEFAULT_TIMEOUT) {
        superPlayer.mCustomMediaController.show(timeout)
    }

    fun updatePausePlay(playing: Boolean, enabled: Boolean) {
        superPlayer.mCustomMediaController.updatePausePlay(playing, enabled)
    }

    /** The cover over the video with a text (a change of episode, a failure). */
    fun showPlayerInitViews(text: String) {
        contentView.findViewById<View>(R.id.video_play_video_change_cover).visibility = View.VISIBLE
        contentView.findViewById<TextView>(R.id.video_play_video_change_loading).text = text
    }

    fun hideVideoChangeLoading() {
        contentView.findViewById<View>(R.id.video_play_video_change_cover).visibility = View.GONE
    }

    fun onFailed(show: Boolean, msg: String, playId: Int) {
        onFailed(show, msg, playId, 0, false)
    }

    /** switchable: another source may be tried (not for a missing network or a partial file). */
    fun onFailed(show: Boolean, msg: String, playId: Int, what: Int, switchable: Boolean) {
        if (playId != this.playId) return
        pause(true)
        if (show) showPlayerInitViews(msg)
        onFailedListener?.invoke(what, switchable)
    }

    /** Keeps the screen as it is (during an ad). */
    fun forceNoSensor() {
        noSensor = true
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
    }

    fun forceRestoreSensor() {
        noSensor = false
        restoreSensor()
    }

    /** The screen turns with the device again, unless held by forceNoSensor. */
    fun restoreSensor() {
        if (!noSensor) activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    fun hidePlayer() {
        superPlayer.videoView.visibility = View.INVISIBLE
        superPlayer.mCustomMediaController.visibility = View.INVISIBLE
    }

    fun displayPlayer() {
        superPlayer.videoView.visibility = View.VISIBLE
        superPlayer.mCustomMediaController.visibility = View.VISIBLE
    }

    /** The ad's callback hears "resumePlay" when it closes, at once when none is due. */
    fun showPreAd(callback: AdCallback) {
        val activity = activity
        if (!isPreAdEnable || activity == null) {
            callback.doSomething("resumePlay")
            return
        }
        val container = contentView.findViewById<ViewGroup>(R.id.super_player_pre_ad_container)
        container.visibility = View.VISIBLE
        preAdCtr.showAd(activity, container, callback)
    }

    fun hidePreAdContainer() {
        contentView.findViewById<View>(R.id.super_player_pre_ad_container).visibility = View.GONE
    }

    fun savePreAdDone() {
        preAdCtr.saveMinShowInterval(PRE_AD_KEY)
    }

    /** silent: the closing does not resume the play. */
    fun closePreAd(silent: Boolean) {
        if (silent) preAdCtr.adCallback = null
        preAdCtr.closeAd(0)
        hidePreAdContainer()
    }

    fun showPauseAd() {
        val activity = activity ?: return
        if (!pauseAdCtr.isEnable) return
        val container = contentView.findViewById<ViewGroup>(R.id.super_player_pause_ad_container)
        container.visibility = View.VISIBLE
        pauseAdCtr.showAd(activity, container, NoOpAdCallback)
    }

    fun closePauseAd() {
        pauseAdCtr.closeAd(0)
        contentView.findViewById<View>(R.id.super_player_pause_ad_container).visibility = View.GONE
    }

    /** Shows or hides the film's episodes over the player. */
    fun showEpisodes(context: Context, getter: PlayerRelatedGetter) {
        val container = contentView.findViewById<View>(R.id.mediacontroller_episodes_container)
        if (container.visibility == View.VISIBLE) {
            container.visibility = View.GONE
            return
        }
        container.visibility = View.VISIBLE
        val fm = (activity as? FragmentActivity ?: context as FragmentActivity).supportFragmentManager
        if (fm.findFragmentById(R.id.mediacontroller_episodes_container) == null) {
            fm.beginTransaction().add(R.id.mediacontroller_episodes_container,
                    EpisodeInsidePlayerFragment().apply { setPlayerRelatedGetter(getter) }).commitAllowingStateLoss()
        }
        EventBus.getDefault().postSticky(EpisodeInsidePlayerFragment.EpisodeInPlayerEvent(0,
                getter.episodeFragment?.get()?.filmStages, getter.playVideoEvent?.stageIndex))
    }

    fun releaseVideoView(clearTargetState: Boolean) {
        closeProxy()
        superPlayer.unregisterNetReceiver()
        superPlayer.videoView.release(clearTargetState)
        superPlayer.mCustomMediaController.setReleased(true)
    }

    companion object {
        private const val PRE_AD_KEY = "VideoPreAd"

        /** Plays another episode of the film: the play screen takes the event. */
        fun changeStage(context: Context?, stage: FilmStage, getter: PlayerRelatedGetter) {
            val current = getter.playVideoEvent ?: return
            val event = PlayVideoEvent(current.isLive, stage.id, stage)
            event.isIfAutoSwitchOrigin = current.isIfAutoSwitchOrigin
            event.usedOrigins = current.usedOrigins
            EventBus.getDefault().postSticky(event)
        }

        /**
         * The episode of the same index in the source playing now (the stage itself when its
         * source is that one or the film DB has no such episode); null once the screen is gone.
         */
        fun getSameSourceStage(context: Context?, getter: PlayerRelatedGetter, stage: FilmStage): FilmStage? {
            val filmMain = getter.playVideoEvent?.filmMain ?: return null
            if (stage.filmMain?.source == filmMain.source) return stage
            return FilmDBUtil.getFilmStage(context ?: UtilBase.getAppContext(), filmMain.film_id, stage.stage_index, filmMain.source)
                    ?: stage
        }
    }
}

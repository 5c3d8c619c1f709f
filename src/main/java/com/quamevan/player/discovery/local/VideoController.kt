/*
 * Wraps the SuperPlayer found in a given root view and drives it through a PlayerOperator in pure
 * mode, so that a single URL can be played and then stopped. Construction binds the operator to
 * the root view's player views and builds its controller from the custom media controller's layout
 * params. It then registers a PlayerPresenter-based listener and a position listener, all before
 * play can be called. The companion's openPlayPage records a URL in the local play history
 * preferences and starts the pure player activity with it.
 */
package com.quamevan.player.discovery.local

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import com.quamevan.player.common.SharedPreferencesUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.discovery.R
import com.quamevan.player.play.controller.PlayerListener
import com.quamevan.player.play.controller.PlayerOperator
import com.quamevan.player.play.controller.PlayerPresenter
import com.quamevan.player.play.widget.MediaController
import com.quamevan.player.play.widget.SuperPlayer

import java.util.concurrent.atomic.AtomicInteger

class VideoController(activity: Activity, rootView: View) {
    private var playerOperator: PlayerOperator = PlayerOperator(null)
    private val player: SuperPlayer = rootView.findViewById(R.id.video_play_super_player)
    /**
     * Read only when the listener is created, so that listener gets id 0.
     */
    private val idGen = AtomicInteger(0)
    private var playerWrapper: ViewGroup? = null
    private var loadingWrapper: View? = null

    init {
        playerOperator.initPlayerViews(rootView)
        val params = player.mCustomMediaController.layoutParams
        playerOperator.initController(activity, params)
        playerOperator.initListeners(
            object : PlayerListener(
                PlayerPresenter(rootView),
                playerOperator,
                true,
                idGen.get()
            ) {
            },
            object : MediaController.OnPositionChangeListener {
                // Ignores position changes and always reports false.
                override fun onPositionChanged(control: MediaController.MediaPlayerControl?, position: Long): Boolean {
                    return false
                }
            }
        )
        playerOperator.applyPureMode()
        playerWrapper = rootView.findViewById(R.id.pure_player_wrapper)
        loadingWrapper = rootView.findViewById(R.id.pure_player_loading_wrapper)
    }

    fun play(url: String) {
        // The play id is reset to 0 before each play. A throwaway WebView is built only to read
        // the default user agent string, which is sent with a leading space as the User-Agent
        // header.
        playerOperator.setPlayId(0)
        playerOperator.play(url, -1, mutableMapOf("User-Agent" to " ${WebView(
                    UtilBase.getAppContext()).settings.userAgentString}"), exo = true, erm = false, force = true)
    }

    fun stop() {
        // Hands release to the operator, passing true.
        playerOperator.releaseVideoView(true)
    }

    companion object {
        fun openPlayPage(context: Context, url: String) {
            // The URL is saved as Path in the LocalPlayHistory store before the activity starts.
            // The activity then receives it through the PureUrl extra.
            SharedPreferencesUtil.instance("LocalPlayHistory").saveData(context, "Path", url)
            val playIntent =
                Intent(context, UtilBase.getPurePlayerActivityClass())
                    .putExtra("PureUrl", url)
            context.startActivity(playIntent)
        }
    }
}

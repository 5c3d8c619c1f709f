/*
 * Plays the URL from the hosting activity's "PureUrl" intent extra with a VideoController bound to
 * this fragment's view, and stops it when the view is destroyed.
 */
package com.quamevan.player.discovery.local

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.quamevan.player.BaseFragment
import com.quamevan.player.common.StatusBarUtil
import com.quamevan.player.discovery.R

class PurePlayerFragment : BaseFragment() {
    var videoController: VideoController? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fg_pure_palyer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Applies the translucent status bar to the player's top controller bar, but only when the
        // layout contains that view.
        view.findViewById<View?>(com.quamevan.player.play.R.id.mediacontroller_top)?.let {
            StatusBarUtil.setTranslucentForImageViewInFragment(activity, 25, it)
        }
        activity?.let {
            // Without the extra no controller is created, so onDestroyView has nothing to stop.
            it.intent?.getStringExtra("PureUrl")?.let { url ->
                videoController = VideoController(it, view)
                videoController?.play(url)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        videoController?.stop()
    }

}

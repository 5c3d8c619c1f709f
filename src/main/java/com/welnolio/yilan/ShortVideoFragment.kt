/*
 * A channel fragment that inflates fg_custom_channel and leaves bar setup, new-intent handling and
 * back handling empty.
 */
package com.welnolio.yilan

import android.content.Context
import android.content.Intent
import android.view.View

import com.quamevan.player.discovery.R

class ShortVideoFragment : ChannelFragment() {

    override fun getLayoutId() = R.layout.fg_custom_channel

    override fun setUpBar(context: Context?, view: View) {

    }

    override fun onNewActIntent(intent: Intent) {

    }

    override fun onBackPressed(): Boolean {
        // Returns false on every back press.
        return false
    }
}

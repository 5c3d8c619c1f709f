/*
 * Hosts PurePlayerFragment in the pure player container, adding it only on first creation because
 * the fragment manager restores it after recreation.
 */
package com.quamevan.player.activity

import android.os.Bundle
import com.quamevan.player.R
import com.quamevan.player.discovery.local.PurePlayerFragment

class PurePlayerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_pure_player)
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                .add(R.id.pure_player_container, PurePlayerFragment(), "PURE_PLAYER")
                .commit()
    }
}

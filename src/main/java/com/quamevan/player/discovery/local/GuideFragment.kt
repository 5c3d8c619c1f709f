package com.quamevan.player.discovery.local

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.quamevan.player.common.UtilBase
import com.quamevan.player.discovery.R

/**
 * Shown at start instead of the film database update when the audit answer allows no play: it
 * leads on to the local-only screen, UtilBase.getAuditActivityClass().
 */
class GuideFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_guide, container, false)
        view.findViewById<View>(R.id.btn_guide_enter).setOnClickListener {
            val act = activity ?: return@setOnClickListener
            UtilBase.startActivity(act, UtilBase.getAuditActivityClass())
            act.finish()
        }
        return view
    }
}

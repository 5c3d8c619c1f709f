/*
 * A popup window whose drop-down display just forwards to the standard PopupWindow behaviour.
 */
package com.quamevan.player.discovery.local

import android.view.View
import android.widget.PopupWindow

class PurePlayerWindow : PopupWindow() {
    override fun showAsDropDown(anchor: View?) {
        super.showAsDropDown(anchor)
    }
}

/*
 * Keeps an album history in the "AlbumHistory" shared preferences, keyed by album name, with an
 * integer state saved for each.
 */
package com.quamevan.player.discovery.provider

import com.quamevan.player.common.SharedPreferencesUtil
import com.quamevan.player.common.UtilBase

class AlbumUtil {
    companion object {

        const val normal = 0
        const val needOpen = 1
        const val opened = 2

        /**
         * This is true once any state has been saved for the name, whatever its value, because
         * only the key's presence is checked.
         */
        fun hasAlbumOpened(albumName: String): Boolean {
            return SharedPreferencesUtil.instance("AlbumHistory").isContainsKey(UtilBase.getAppContext(), albumName)

        }

        fun addAlbumOpenHistory(albumName: String, state: Int) {
            SharedPreferencesUtil.instance("AlbumHistory").saveData(UtilBase.getAppContext(), albumName, state)

        }
    }
}

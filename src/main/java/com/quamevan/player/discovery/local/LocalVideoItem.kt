/*
 * Wraps a LocalVideo as a list item with its view type and an optional parent folder item.
 */
package com.quamevan.player.discovery.local

import com.quamevan.player.discovery.rcy.AbsListItem

class LocalVideoItem(parent: LocalVideoFolderItem?, data: LocalVideo, viewType: Int)
    : AbsListItem<LocalVideo>(data, viewType) {
    var parent: LocalVideoFolderItem? = parent
}

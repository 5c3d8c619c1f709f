/*
 * Wraps a LocalVideoFolder as a list item carrying its view type.
 */
package com.quamevan.player.discovery.local

import com.quamevan.player.discovery.rcy.AbsListItem

class LocalVideoFolderItem(data: LocalVideoFolder, viewType: Int): AbsListItem<LocalVideoFolder>(data, viewType) {
}

package com.quamevan.player.activity

/**
 * Values of the "type_discover" extra. BASE means no type is chosen, so nothing loads.
 */
const val TYPE_DISCOVER_BASE = 100
const val TYPE_DISCOVER_ALBUM = 101
const val TYPE_DISCOVER_RANKING = 102

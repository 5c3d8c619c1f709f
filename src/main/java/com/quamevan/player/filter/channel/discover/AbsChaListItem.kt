/*
 * Base list item holding a type code and data; subclasses supply getViewType.
 */
package com.quamevan.player.filter.channel.discover

abstract class AbsChaListItem<T>(open var type:Int,var data:T) {
    abstract fun getViewType():Int
}

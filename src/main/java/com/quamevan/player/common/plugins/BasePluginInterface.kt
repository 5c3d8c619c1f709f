/*
 * A single vararg hook that takes any arguments and returns any result, possibly null.
 */
package com.quamevan.player.common.plugins

interface BasePluginInterface {
    fun doSomeThing(vararg arg: Any): Any?
}

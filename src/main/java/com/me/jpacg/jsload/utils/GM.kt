/*
 * Declares string-returning operations, one taking a channel id and one taking a URL.
 */
package com.me.jpacg.jsload.utils

interface GM {
    fun version():String
    fun recommend():String
    fun streams(channel_id: String):String
    fun list(): String
    fun list_v2():String
    fun start():String
    fun parse(url:String):String
}

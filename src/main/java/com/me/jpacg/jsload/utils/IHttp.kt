/*
 * Contract for the JSON-driven request call and debug printing that HttpUtil implements.
 */
package com.me.jpacg.jsload.utils

interface IHttp{
    fun request(data:String):String
    fun print(data:Any)
}

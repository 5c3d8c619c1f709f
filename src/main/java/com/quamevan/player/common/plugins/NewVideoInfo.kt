/*
 * Mutable parse result: status code, error text, result list, an untyped extra and a group flag.
 */
package com.quamevan.player.common.plugins

import java.util.ArrayList

class NewVideoInfo {
    var code: Int = 0
    var error: String = ""
    var result: ArrayList<NewVideoInfoResult> = arrayListOf()
    var extra: Any? = null
    var groupFlag: Int = 1
}

package com.quamevan.player.common.api.retrofit.model

/**
 * Answer of v1/player/func_info: data is the URL of the function asked for.
 */
class FuncInfo {
    var code = 0
    var msg: String? = null
    var data: String = ""
}

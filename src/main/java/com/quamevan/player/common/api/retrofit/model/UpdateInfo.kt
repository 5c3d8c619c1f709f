/*
 * Mutable holder for app update details, with fields defaulting to zero, null or false.
 */
package com.quamevan.player.common.api.retrofit.model

public class UpdateInfo {
    var code = 0
    var url: String? = null
    var version: String? = null
    var appcode = 0
    var md5: String? = null
    var tips: String? = null
    var force_update: Boolean = false
}

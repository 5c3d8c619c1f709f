/*
 * Builds API URLs from a fixed domain; getVersionCheckAPI inserts client and platform into the
 * version-check query.
 */
package com.quamevan.player.common

class Urls {

    companion object {
        val API_DOMAIN = "api.example"
        var API_HOST = "http://$API_DOMAIN"
            private set

        fun getVersionCheckAPI(client: String, platform: String): String {
            return "$API_HOST/api/get_version?from=ss&productid=$client&platform=$platform"
        }
    }

}

/*
 * Builds both report addresses on the tj host from RetrofitApi.baseDomain, read afresh on each
 * call.
 */
package com.quamevan.player.common

import com.quamevan.player.common.api.retrofit.RetrofitApi

/**
 * Report addresses on the statistics host.
 */
class AppUrls {
    companion object {
        @JvmStatic
        fun Report(): String = "http://tj.${RetrofitApi.baseDomain}/report"

        @JvmStatic
        fun appInstallReport(): String = "http://tj.${RetrofitApi.baseDomain}/report/appinstall"
    }
}

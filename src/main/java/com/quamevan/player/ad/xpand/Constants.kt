/*
 * Compile-time constants: request URLs built from one host and path prefix, an error code and the
 * slot ids.
 */
package com.quamevan.player.ad.xpand

class Constants {
    companion object {
        private const val HOST = "api.ixtario.com"
        private const val SCHEMA = "http://"
        private const val PRE_PATH = "${SCHEMA}${HOST}/adxhomeclient"
        const val GET_AD = "$PRE_PATH/getad"
        const val TIME_URL = "$PRE_PATH/gettime"
        /**
         * ERR_BASE plus 3, giving 1003.
         */
        const val E_LOAD_IMG = 1000 + 3
        const val ERR_BASE = 1000

        const val APP_KEY = "YOUR_APP_KEY"
        const val AD_SP_ID = "YOUR_AD_SP_ID"
        const val AD_PAUSE_ID = "YOUR_AD_PAUSE_ID"
        const val AD_VIDEO_PRE = "YOUR_AD_VIDEO_PRE"
        const val AD_ITEM_ID = "YOUR_AD_ITEM_ID"
        const val AD_SEARCH_LIST = "YOUR_AD_SEARCH_LIST"
        const val AD_RELATED_LIST = "YOUR_AD_RELATED_LIST"
    }
}

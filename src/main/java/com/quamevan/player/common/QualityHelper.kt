package com.quamevan.player.common

/**
 * The play quality the user last picked.
 */
object QualityHelper {
    fun saveQuality(quality: String) {
        SharedPreferencesUtil.instance("Quality").saveData(UtilBase.getAppContext(), "quality", quality)
    }
}

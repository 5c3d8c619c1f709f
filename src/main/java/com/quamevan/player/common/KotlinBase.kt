package com.quamevan.player.common

import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * Identifiers for devices without an IMEI.
 */
class KotlinBase {
    companion object {
        /** A random id made once for this install and kept in its preferences. */
        fun getUUID(context: Context): String {
            val prefs = SharedPreferencesUtil.instance("uuid")
            var uuid = prefs.getData(context, "uuid", "")
            if (uuid.isEmpty()) {
                uuid = UUID.randomUUID().toString()
                prefs.saveData(context, "uuid", uuid)
            }
            return uuid
        }

        /** An id fixed for the device: made from its ANDROID_ID. */
        fun getDeviceOnceUUID(): String {
            val androidId = Settings.Secure.getString(UtilBase.getAppContext().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            return UUID.nameUUIDFromBytes(androidId.toByteArray()).toString()
        }
    }
}

/*
 * Stores the single flag UpdateDBManager saves from HttpDownloadDB.isUsedOSS after each download,
 * in its own preferences file; commit writes synchronously, unlike the apply used by UpdateDBBase.
 */
package com.quamevan.player.updatedb;

import android.content.Context;
import android.content.SharedPreferences;

public class UsedOSSUtils {
    private static final String WM_UPDATEDB_OSS = "WM_UPDATEDB_OSS";
    private static final String WM_UPDATEDB_USEDOSS = "WM_UPDATEDB_USEDOSS";

    public static void setUsedOSS(Context context, boolean usedOSS) {
        SharedPreferences mSharedPreference = context.getSharedPreferences(WM_UPDATEDB_OSS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putBoolean(WM_UPDATEDB_USEDOSS,usedOSS);
        editor.commit();
    }

    public static boolean isUsedOSS(Context context) {
        SharedPreferences pref = context.getSharedPreferences(WM_UPDATEDB_OSS, Context.MODE_PRIVATE);
        // Returns false until a value has been saved.
        return pref.getBoolean(WM_UPDATEDB_USEDOSS,false);
    }


}

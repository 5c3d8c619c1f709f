package com.quamevan.player.common;

/**
 * Process-wide state shared by screens.
 */
public class States {
    /** Preferences file of the films whose update the user urged: film id to time. */
    public static final String spFileNameForUrgeUpdate = "UrgeUpdate";
    public static String strDeviceToken;
    public static String savePath;
    private static boolean isCleanDilogShowing;

    public static boolean isCleanDilogShowing() {
        return isCleanDilogShowing;
    }

    public static void setIsCleanDilogShowing(boolean showing) {
        isCleanDilogShowing = showing;
    }
}

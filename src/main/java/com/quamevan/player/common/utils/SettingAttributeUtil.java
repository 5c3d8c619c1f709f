/*
 * Reads and writes play settings through SharedPreferencesUtil with the application context, so
 * the methods work anywhere once UtilBase holds that context. Three getters take their default
 * from the public static fields, read at call time. Changing one of those fields therefore changes
 * what its getter returns until a value is saved under that key.
 */
package com.quamevan.player.common.utils;

import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.UtilBase;

/**
 * Play settings kept in the "SettingAttribute" preferences; the public fields are the defaults.
 */
public class SettingAttributeUtil {

    public static boolean isAutomaticSwitchingSource = true;
    public static boolean isSkipOverHeadAndTailAuto = true;
    public static boolean isStartAuto = true;
    /** Whether the start shows the eye-protection tip. */
    public static boolean showProtectTip;

    private static SharedPreferencesUtil sp() {
        return SharedPreferencesUtil.instance("SettingAttribute");
    }

    private static boolean get(String key, boolean def) {
        return sp().getData(UtilBase.getAppContext(), key, def);
    }

    /**
     * The value is an Object so booleans, ints and strings share one path; how each is stored is
     * up to SharedPreferencesUtil.
     */
    private static void set(String key, Object value) {
        sp().saveData(UtilBase.getAppContext(), key, value);
    }

    /**
     * Play-next has a fixed default of true, unlike the field-backed settings after it.
     */
    public static boolean getIsPlayNextAuto() { return get("PlayNextAuto", true); }
    public static void setIsPlayNextAuto(boolean value) { set("PlayNextAuto", value); }
    public static boolean getIsSwitchSourcePlayFailAuto() { return get("SwitchSourceAuto", isAutomaticSwitchingSource); }
    public static void setIsSwitchSourcePlayFailAuto(boolean value) { set("SwitchSourceAuto", value); }
    public static boolean getIsSkipOverHeadAndTailAuto() { return get("SkipHeadTail", isSkipOverHeadAndTailAuto); }
    public static void setIsSkipOverHeadAndTailAuto(boolean value) { set("SkipHeadTail", value); }
    public static void setIsStartAuto(boolean value) { set("StartAuto", value); }

    /** Decoder: 1 hardware (media codec), 0 software. */
    public static void setMediaCodec(int value) { set("MediaCodec", value); }
    /**
     * With nothing saved, the hardware decoder (1) is used.
     */
    public static int getMediaCodec() { return sp().getData(UtilBase.getAppContext(), "MediaCodec", 1); }
    /** Picture size: 0 best fit, 2 wrap, 3 match. */
    public static int getAspectPoint() { return sp().getData(UtilBase.getAppContext(), "AspectPoint", 0); }
    public static void setAspectPoint(int value) { set("AspectPoint", value); }
    public static void setDefaultRender(int value) { set("Render", value); }

    /** The device's public IP as the IP service last told it. */
    public static String getIpStr() { return sp().getData(UtilBase.getAppContext(), "IpStr", ""); }
    public static void setIpStr(String ip) { set("IpStr", ip); }
}

/*
 * Resolves the numeric channel id from the app's channel string and caches it in two public static
 * fields. It also wraps Umeng MobclickAgent event calls with debug logging and defines shared
 * event names and argument values. initChannel is what fills CACHE_CHANNEL_ID and CACHE_CHANNEL,
 * and StatisticSession reads the id for its reports.
 */
package com.quamevan.player.utils;

import android.content.Context;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class StatisticUtil {
    private static String channel;

    /**
     * Takes the text before the first underscore as the id. For example, "1023_store" gives id
     * "1023" and keeps the full string in CACHE_CHANNEL. A channel without an underscore is
     * replaced by "1999_unknown" with id "1999".
     */
    public static String initChannel(Context context) {
        // Returns early only when both caches are set, so after the first call the channel is not
        // parsed again.
        if(CACHE_CHANNEL_ID != null && CACHE_CHANNEL != null)
            return CACHE_CHANNEL_ID;

        String channel = UtilBase.getChannel(context);

        String[] split = channel.split("_");
        LogUtil.d("-----------channel:" + channel);
        if(split.length < 2) {
            channel = "1999_unknown";
            CACHE_CHANNEL_ID = "1999";
        } else {
            CACHE_CHANNEL_ID = channel.split("_")[0];
        }
        CACHE_CHANNEL = channel;
        return CACHE_CHANNEL_ID;
    }

    /**
     * A null map sends the event with no attributes instead of an empty map.
     */
    public static void onEvent(Context context, String eventId, Map<String, String> eventValue) {
        if(eventValue == null)
            MobclickAgent.onEvent(context, eventId);
        else
            MobclickAgent.onEvent(context, eventId, eventValue);

        LogUtil.d("----" + "OnEvent{ eventID:" + eventId + " , value:" + (eventValue!=null?eventValue.toString():"") + "}");
    }

    public static void onEvent(Context context, String eventId, String key, String value) {
        Map<String, String> eventValue = new HashMap<>();
        eventValue.put(key, value);
        onEvent(context, eventId, eventValue);
    }

    public static void onEventValue(Context context, String eventId, String key, String value, int du) {
        Map<String, String> eventValue = new HashMap<>();
        eventValue.put(key, value);
        onEventValue(context, eventId, eventValue, du);
    }

    /**
     * A null map is replaced by an empty one because this overload always passes a map; du is sent
     * as the event's numeric value.
     */
    public static void onEventValue(Context context, String eventId, Map<String, String> eventValye, int du) {
        if(eventValye == null) {
            eventValye = new HashMap<>();
        }
        MobclickAgent.onEventValue(context, eventId, eventValye, du);
        LogUtil.d("---- OnEvent{ eventID:" + eventId + " , value:" + (eventValye!=null?eventValye.toString():"") + "}"
        + "  duration:" + du);
    }

    /**
     * Filled by initChannel; it stays null until that method has run once.
     */
    public static String CACHE_CHANNEL_ID;
    public static String CACHE_CHANNEL;
    public static final String EventArgResultName = "Result";
    public static final String EventArgResultSucceed = "SUCCEED";
    public static final String EventArgResultSucceedScript = "SUCCEED_SCRIPT";
    public static final String EventArgResultFAILED = "FAILED";
    public static final String EventIdRootStart = "RootBegan";
    public static final String EventIdRootResult= "RootResult";
    public static final String EventIdRmRootStart= "RemoveRootBegan";
    public static final String EventIdRmRootResult= "RemoveRootResult";
    public static final String EventIdFlashStart = "FlashBegan";
    public static final String EventIdFlashResult = "FlashResult";
}

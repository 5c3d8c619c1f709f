package com.quamevan.player.common;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.quamevan.player.common.plugins.BasePlugin;
import com.quamevan.player.common.plugins.NewVideoInfo;
import com.quamevan.player.common.plugins.NewVideoInfoResult;
import com.quamevan.player.common.plugins.PluginMidWareManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a film page into play links through the loaded plugin, and gives each source its icon.
 */
public class VideoUtil {
    public static final String SOURCE_BILIBILI = "bilibili";
    public static final String SOURCE_YOUKU = "youku";
    /** No plugin is loaded, or it gave no answer for the page. */
    public static final int E_CODE_NO_PLUGIN = 3001;
    public static final int E_CODE_NO_RESULT = 3002;

    /**
     * What a plugin's parse gives: code 0 and the play links of each quality (a video cut into
     * parts lists every part in order), or an error code and text; extra holds the plugin's extras
     * ("headers", "heads", "tails").
     */
    public static class VideoInfo {
        public int code;
        public String error = "";
        public LinkedHashMap<String, List<String>> links = new LinkedHashMap<>();
        public Object extra;
        public int groupFlag = 1;
    }

    public static NewVideoInfo parserWebPageDefault(String url, String source) {
        NewVideoInfo info = new NewVideoInfo();
        BasePlugin plugin = PluginMidWareManager.Companion.getPlugin();
        VideoInfo videoInfo = plugin == null ? null : plugin.parse(url, source);
        if (videoInfo == null) {
            info.setCode(plugin == null ? E_CODE_NO_PLUGIN : E_CODE_NO_RESULT);
            info.setError(plugin == null ? "E_CODE_NO_PLUGIN" : "E_CODE_NO_RESULT");
            return info;
        }
        info.setCode(videoInfo.code);
        info.setError(videoInfo.error);
        info.setExtra(videoInfo.extra);
        info.setGroupFlag(videoInfo.groupFlag);
        for (Map.Entry<String, List<String>> entry : videoInfo.links.entrySet()) {
            info.getResult().add(new NewVideoInfoResult(entry.getValue(), entry.getKey(), "", "", 0, 0, videoInfo.groupFlag));
        }
        return info;
    }

    public static NewVideoInfo parserWebPageEx(String url, String source) {
        return parserWebPageDefault(url, source);
    }

    /**
     * A plain icon: the colour the plugin gives for the source ("#RRGGBB"), grey otherwise.
     */
    public static Drawable getOriginDrawable(String origin) {
        BasePlugin plugin = PluginMidWareManager.Companion.getPlugin();
        String color = plugin == null ? null : plugin.getOriginDrawable(origin);
        try {
            return new ColorDrawable(Color.parseColor(color));
        } catch (RuntimeException e) {
            return new ColorDrawable(Color.GRAY);
        }
    }
}

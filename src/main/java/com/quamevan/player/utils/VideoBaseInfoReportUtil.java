/*
 * Each report builds a TreeMap of fields and hands it, with a path, to RetrofitClient.reportTj. A
 * null callback is swapped for IGNORE, so callers can fire and forget. Play reports fill the map
 * in order: film and stage fields when given, then the name, then the PlayExt's own map, whose
 * keys overwrite any of the same name. reportFailed is reportTj with an inline PlayExt that
 * carries the error. The preference helpers read through the application context.
 */
package com.quamevan.player.utils;

import android.content.Context;

import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.api.retrofit.RetrofitClient;
import com.altevia.player.db.film.bean.DiscoverAlbum;
import com.altevia.player.db.film.bean.DiscoverGroup;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;

import java.util.Map;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The statistics reports of the discovery and play screens, sent to the statistics server
 * (RetrofitClient.reportTj): an album or ranking opened, a film played (its PlayExt names the path
 * and adds its own fields) and a failed play.
 */
public class VideoBaseInfoReportUtil {

    /**
     * What a play report tells.
     */
    public enum TjEvent {
        PLAY, FAILED
    }

    /**
     * The path and the fields of one kind of play report.
     */
    public abstract static class PlayExt {
        public abstract String getReportPath();

        public abstract Map<String, Object> toMap(TjEvent event);

        protected Map<String, Object> getBaseMap(TjEvent event) {
            Map<String, Object> map = new TreeMap<>();
            // For example, TjEvent.FAILED is sent as "failed".
            map.put("tj_event", event.name().toLowerCase());
            return map;
        }
    }

    /**
     * A film's play report ("playurl"), with the time played since it was made.
     */
    public static class PlayDurationExt extends PlayExt {
        /**
         * Fixed at construction, so play_duration is the milliseconds since this object was made,
         * and each later toMap call reports a larger value.
         */
        private final long beginTime = System.currentTimeMillis();

        @Override
        public String getReportPath() {
            return "playurl";
        }

        @Override
        public Map<String, Object> toMap(TjEvent event) {
            Map<String, Object> map = getBaseMap(event);
            map.put("play_duration", System.currentTimeMillis() - beginTime);
            return map;
        }
    }

    /**
     * Shared do-nothing callback for callers that pass null; every response and failure is
     * dropped.
     */
    private static final Callback<String> IGNORE = new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
        }
    };

    public static void reportAlbumOpen(Context context, DiscoverAlbum album, Callback<String> callback) {
        Map<String, Object> map = new TreeMap<>();
        map.put("album_id", album.getId());
        map.put("album_name", album.getSname());
        DiscoverGroup group = album.getDiscoverGroup();
        // Group fields are sent only when the album belongs to a group; otherwise the report has
        // just the album's id and name.
        if (group != null) {
            map.put("group_id", group.getId());
            map.put("group_name", group.getName());
        }
        RetrofitClient.Companion.reportTj("openalbum", map, callback != null ? callback : IGNORE);
    }

    public static void reportTj(Context context, FilmMain filmMain, FilmStage filmStage, String videoName, PlayExt playExt,
                                Callback<String> callback, TjEvent tjEvent) {
        Map<String, Object> map = new TreeMap<>();
        if (filmMain != null) {
            map.put("film_id", filmMain.getFilm_id());
            map.put("real_film_id", filmMain.getId());
            map.put("channel_id", filmMain.getChannel_id());
            map.put("source", filmMain.getSource());
        }
        if (filmStage != null) {
            map.put("stage_index", filmStage.getStage_index());
        }
        map.put("film_name", videoName);
        // Added last, so the PlayExt's keys win over film fields with the same name. A null event
        // defaults to PLAY. playExt itself is dereferenced and must not be null.
        map.putAll(playExt.toMap(tjEvent != null ? tjEvent : TjEvent.PLAY));
        RetrofitClient.Companion.reportTj(playExt.getReportPath(), map, callback != null ? callback : IGNORE);
    }

    public static void reportFailed(Context context, FilmMain filmMain, FilmStage filmStage, String videoName, final String error, final int code) {
        // The callback passed is null, so the result goes to IGNORE, and the event is always
        // FAILED.
        reportTj(context, filmMain, filmStage, videoName, new PlayExt() {
            @Override
            public String getReportPath() {
                return "playfailed";
            }

            @Override
            public Map<String, Object> toMap(TjEvent event) {
                Map<String, Object> map = getBaseMap(event);
                map.put("error", error);
                map.put("error_code", code);
                return map;
            }
        }, null, TjEvent.FAILED);
    }

    public static boolean shPContainsKey(String fileName, String key) {
        return SharedPreferencesUtil.instance(fileName).isContainsKey(UtilBase.getAppContext(), key);
    }

    /**
     * Whether the number kept under key has reached now (a film urged at its current episode count).
     */
    public static boolean shPContainsValueGreaterthanNow(String fileName, String key, Long now) {
        // A missing key reads as 0. With now 5, an absent key gives 0 >= 5, false, while a kept 5
        // gives true.
        Long kept = SharedPreferencesUtil.instance(fileName).getData(UtilBase.getAppContext(), key, 0L);
        return kept >= now;
    }
}

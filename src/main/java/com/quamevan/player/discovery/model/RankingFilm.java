/*
 * List item carrying one ranked film's ids and play count, which Gson can fill from the JSON keys
 * named in its annotations.
 */
package com.quamevan.player.discovery.model;

import com.quamevan.player.discovery.rcy.AbsListItem;
import com.google.gson.annotations.SerializedName;

public class RankingFilm extends AbsListItem<Object> {
    /**
     * Gson maps real_film_id, film_id and play_count to these fields. A key missing from the JSON
     * leaves the field at its default of 0 or null.
     */
    @SerializedName("real_film_id")
    private long realFilmId;
    @SerializedName("film_id")
    private String filmId;
    @SerializedName("play_count")
    private long playCount;

    public RankingFilm(Object data, int position) {
        super(data, position);
    }

    public long getRealFilmId() {
        return realFilmId;
    }

    public void setRealFilmId(long realFilmId) {
        this.realFilmId = realFilmId;
    }

    public String getFilmId() {
        return filmId;
    }

    public void setFilmId(String filmId) {
        this.filmId = filmId;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }
}

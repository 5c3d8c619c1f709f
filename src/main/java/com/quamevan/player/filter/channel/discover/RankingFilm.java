/*
 * Describes one ranked film, with Gson SerializedName annotations mapping the JSON keys
 * real_film_id, film_id and play_count onto the camelCase fields.
 */
package com.quamevan.player.filter.channel.discover;

import com.google.gson.annotations.SerializedName;

public class RankingFilm {
    @SerializedName("real_film_id")
    private long realFilmId;

    @SerializedName("film_id")
    private String filmId;

    @SerializedName("play_count")
    private long playCount;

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

    /**
     * Takes an int and widens it into the long field.
     */
    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }
}

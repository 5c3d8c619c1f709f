/*
 * Holds one film row of a search listing, built by a constructor or read from a database cursor by
 * column position.
 */
package com.altevia.player.db.search;

import android.database.Cursor;

public class SearchResultInfo4TV {

    public Long mAutoId;

    public String mFilmId;

    public String mFilmName;

    public String mImgUrl;

    public SearchResultInfo4TV(Long mAutoId, String mFilmId, String mFilmName, String mImgUrl) {
        this.mAutoId = mAutoId;
        this.mFilmId = mFilmId;
        this.mFilmName = mFilmName;
        this.mImgUrl = mImgUrl;
    }

    public SearchResultInfo4TV() {
    }

    /**
     * 默认带四个字段
     */
    public void readDB(Cursor cursor) {
        // Columns 0 to 3 must be the film id, auto id, name and image url, in that order. A null
        // cursor changes nothing.
        if (cursor != null) {
            String filmId = cursor.getString(0);
            Long autoId = cursor.getLong(1);
            String filmName = cursor.getString(2);
            String imgUrl = cursor.getString(3);

            this.mAutoId = autoId;
            this.mFilmId = filmId;
            this.mFilmName = filmName;
            this.mImgUrl = imgUrl;
        }
    }
}

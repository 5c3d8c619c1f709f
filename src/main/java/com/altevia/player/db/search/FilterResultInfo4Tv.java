/*
 * Holds one film row of a filtered listing, filled either by a constructor or straight from a
 * database cursor whose columns come in a fixed order.
 */
package com.altevia.player.db.search;

import android.database.Cursor;

public class FilterResultInfo4Tv {

    public Long mAutoId;

    public String mFilmId;

    public String mFilmName;

    public String mImgUrl;
    public Double mScore;

    public String subTitle;

    public FilterResultInfo4Tv(){

    }
    public FilterResultInfo4Tv(Long mAutoId, String mFilmId, String mFilmName, String mImgUrl, Double score) {
        this.mAutoId = mAutoId;
        this.mFilmId = mFilmId;
        this.mFilmName = mFilmName;
        this.mImgUrl = mImgUrl;
        this.mScore = score;
    }

    public FilterResultInfo4Tv(Long mAutoId, String mFilmId, String mFilmName, String mImgUrl, Double score, String subTitle) {
        this.mAutoId = mAutoId;
        this.mFilmId = mFilmId;
        this.mFilmName = mFilmName;
        this.mImgUrl = mImgUrl;
        this.mScore = score;
        this.subTitle = subTitle;
    }

    /**
     * 默认带五个字段
     */
    public void readDB(Cursor cursor) {
        // Columns are read by position: 0 is the film id, 1 the auto id, 2 the name, 3 the image
        // url and 4 the score, so the query must select them in that order. A null cursor leaves
        // every field unchanged.
        if (cursor != null) {
            String filmId = cursor.getString(0);
            Long autoId = cursor.getLong(1);
            String filmName = cursor.getString(2);
            String imgUrl = cursor.getString(3);
            Double score = cursor.getDouble(4);

            this.mAutoId = autoId;
            this.mFilmId = filmId;
            this.mFilmName = filmName;
            this.mImgUrl = imgUrl;
            this.mScore = score;
        }
    }

    /**
     * Expects the same first five columns, plus the subtitle in column 5.
     */
    public void readDBWithSubTitle(Cursor cursor) {
        if (cursor != null) {
            readDB(cursor);
            this.subTitle = cursor.getString(5);
        }
    }
}

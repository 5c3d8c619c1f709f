/*
 * Holds one play-history entry in plain fields, filled from a database PlayHistory record by
 * copyValues. The nested class carries a smaller set: stage id, local URL, film auto id and the
 * two seconds counters.
 */
package com.quamevan.player.paly.download_base;

import com.altevia.player.db.user.bean.PlayHistory;

public class PlayHistoryBase {
    public String mFilmId;
    public String mName;
    public String mImage_url;
    public String mDownload_url;
    public String mFilm_stage_name;
    public long mFilm_stage_id = -1;
    public long mFilm_stage_index = -1;
    public String mLocal_path;
    public long mFilm_seconds;
    public long mPlay_seconds;

    public String mMemo;

    public long mFilmAutoId;
    public int mGroupFlag;

    public String mFilmSource;

    public static class PlayHisSecondsUpdate {
        public long mFilm_stage_id = -1;
        public String mLocalUrl;
        public long mFilmAutoId;
        public long mFilm_seconds;
        public long mPlay_seconds;
    }

    /**
     * Copies every field except mFilmSource, which keeps its current value. mMemo is overwritten
     * only when the record's memo is non-null, so an existing memo survives a null one.
     */
    public void copyValues(PlayHistory playHistory) {
        mFilmId = playHistory.getFilm_id();
        mName = playHistory.getName();
        mImage_url = playHistory.getImageurl();
        mDownload_url = playHistory.getDownload_url();

        mFilm_stage_id = playHistory.getFilm_stage_id();
        mFilm_stage_name = playHistory.getFilm_stage_name();
        mFilm_stage_index = playHistory.getFilm_stage_index();

        mLocal_path = playHistory.getLocal_path();
        mFilm_seconds = playHistory.getFilm_seconds();
        mPlay_seconds = playHistory.getPlay_seconds();

        mFilmAutoId = playHistory.getFilm_auto_id();
        mGroupFlag = playHistory.getFilm_group_flag();
        if (playHistory.getMemo() != null) {
            mMemo = playHistory.getMemo();
        }
    }
}

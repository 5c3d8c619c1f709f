/*
 * Holds one favorite's fields as plain public values. copyValues fills them from a stored
 * MyFavorite record, and the manager class maps them back into a record using the same field
 * pairing.
 */
package com.quamevan.player.download;

import com.altevia.player.db.user.bean.MyFavorite;

public class MyFavoriteBase {
	public String mFilmId;
	public String mName;
    public String mImageUrl;
    public String mInitUrl;
    public Long mPlayStageId = 0L;
	public Long mFilmAutoId;
	public int mFilmGroupFlag;
    public String mSource;
    public int mStatus;
    public Long mCreateTime;
    public Long mStageIndex;


	public void copyValues(MyFavorite task) {
        mFilmId = task.getFilm_id();
		mName = task.getName();
        mImageUrl = task.getImageurl();
        mInitUrl = task.getInit_url();
        mPlayStageId = task.getPlay_stage_id();
		mFilmAutoId = task.getFilm_auto_id();
		mFilmGroupFlag = task.getFilm_group_flag();
        mSource = task.getSource();
        mStatus = task.getStatus();
        mCreateTime = task.getCreate_time();
        // mStageIndex is kept in the record's reserve1 column rather than in a named column.
        mStageIndex = task.getReserve1();
	}
}

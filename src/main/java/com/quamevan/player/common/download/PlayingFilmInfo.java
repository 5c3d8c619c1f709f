/*
 * Pairs a film id with a stage id.
 */
package com.quamevan.player.common.download;

public class PlayingFilmInfo {
	public Long mFilmAutoId;
	public Long mFilmStageAutoId;
	
	public PlayingFilmInfo(){
		mFilmAutoId = (long) 0;
		mFilmStageAutoId = (long) 0;
	}
	public PlayingFilmInfo(Long nFilmAutoId, Long nFilmStageAutoId){
		mFilmAutoId = nFilmAutoId;
		mFilmStageAutoId = nFilmStageAutoId;
	}
	/**
	 * Returns 0 in place of a null field so callers can compare the value unboxed.
	 */
	public Long getFilmAutoId()
	{
		return mFilmAutoId != null ? mFilmAutoId : (long) 0;
	}
	public Long getStageId()
	{
		return mFilmStageAutoId != null ? mFilmStageAutoId : (long) 0;
	}
}

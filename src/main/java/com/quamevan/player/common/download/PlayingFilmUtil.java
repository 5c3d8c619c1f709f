/*
 * Keeps one process-wide playing film in a static field. isPlaying matches the film id, and
 * accepts any stage when the stored stage id is 0 or less.
 */
package com.quamevan.player.common.download;

public class PlayingFilmUtil {
	public static PlayingFilmInfo mPlaying;
	public static void setPlaying(PlayingFilmInfo pinfo)
	{
		mPlaying = pinfo;
	}
	public static void clearPlaying()
	{
		mPlaying = null;
	}
	public static boolean isPlaying(long nFilmAutoId, long nFilmStageAutoId)
	{
		if(mPlaying != null && mPlaying.getFilmAutoId() == nFilmAutoId && 
				(mPlaying.getStageId()<=0 || mPlaying.getStageId() == nFilmStageAutoId)){
			return true;
		}else {
			return false;
		}
	}
}

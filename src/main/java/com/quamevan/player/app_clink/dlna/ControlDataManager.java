/*
 * Holds the Context and the current ControlInputData for a casting session. It answers three
 * questions from the databases: the saved resume position, the next stage of a film and whether an
 * item can be played now. The hooks at the end are empty.
 */
package com.quamevan.player.app_clink.dlna;

import android.content.Context;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.paly.ControlInputData;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.paly.download_base.PlayHistoryDBManager;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmStage;

import java.util.List;

public class ControlDataManager{
	
	private Context mContext = null;
	private ControlInputData mFilmData = null;
	
	//构造函数
	public ControlDataManager(Context aContext){
		this.mContext = aContext;
	}
	
	//构造函数
	public ControlDataManager(Context aContext, ControlInputData aFilmData){
		this.mContext = aContext;
		setFilmData(aFilmData);
	}
	
	public Context getContext(){
		return this.mContext;
	}

	//设置播放数据
	public void setFilmData(ControlInputData aFilmData){
		this.mFilmData = aFilmData;
	}
	
	//获取播放数据
	public ControlInputData getFilmData(){
		return this.mFilmData;
	}
	
	//获取历史播放位置
	public long getPlaySeconds(ControlInputData aFilmData){
		// aFilmData must be non-null, since its fields are read directly.
		return PlayHistoryDBManager.getPlayseconds(getContext(), aFilmData.mFilmAutoID, aFilmData.mStageIndex);
	}
	
	//获取下一分段数据
	public ControlInputData getNextStage(ControlInputData aFilmData){
		ControlInputData data = null;
		
		if (aFilmData != null){
			FilmStage nextStage = null;
			// The loop takes the first returned stage whose index is above the current one, in
			// list order. For example, with current index 2 and stages 1, 2, 3 it stops at 3.
			List<FilmStage> list = FilmDBUtil.getFilmStage(getContext(), Long.valueOf(aFilmData.mStageAutoId),
					Long.valueOf(aFilmData.mFilmAutoID), aFilmData.mFilmId, Long.valueOf(aFilmData.mStageIndex));
			int i=0;
			for (; i<list.size(); i++) {
				nextStage = list.get(i);
				if (nextStage.getStage_index() > aFilmData.mStageIndex){
					break;
				}
			}
			
			//如果找到
			if (i<list.size()){
				data = new ControlInputData(aFilmData, nextStage);
				// A non-empty download URL replaces the play URL. getDownloadUrl must not return
				// null, because length() is called on it.
				String downloadUrl = DownloadDBManager.getDownloadUrl(getContext(), data.mFilmAutoID, data.mStageAutoId);
				if (downloadUrl.length() > 0){
					data.mPlayUrl = downloadUrl;
				}
			}
		}
		
		return data;
	}

	//是否可以播放，bt文件下载了才叫播放，其他都可以播放
	public boolean isCanPlay(ControlInputData aFilmData){
		boolean isPlay = false;
		
		if (aFilmData!=null){
			isPlay = true;
			// Only BT sources depend on the file at mPlayUrl existing; every other non-null item
			// is playable.
			if (aFilmData.mIsBTSource){
				isPlay =  FileFunction.fileIsExists(aFilmData.mPlayUrl);				
			}
		}
			
		return isPlay;
	}

	/**
	 * Empty hooks; calling them has no effect.
	 */
	public void onSwitchDevice(){
		
	}

	public void onSwitchFilm(){
		
	}
	
	public void onPlayError(){

	}

	public void onPlayEnd(){

	}
}

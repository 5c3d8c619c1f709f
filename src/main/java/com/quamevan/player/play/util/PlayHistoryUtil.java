/*
 * Static helpers between playback and stored history. sendPlayHistory copies film, stage, URL and
 * timing data from a PlayVideoEvent into a PlayHistoryBase and posts it on the EventBus inside a
 * DownloadTaskEvent. The other methods read PlayHistory rows through PlayHistoryDBManager and
 * derive a resume position and a stage index from them.
 */
package com.quamevan.player.play.util;

import android.content.Context;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.paly.download_base.PlayHistoryBase;
import com.quamevan.player.paly.download_base.PlayHistoryDBManager;
import com.altevia.player.db.user.bean.PlayHistory;

import org.greenrobot.eventbus.EventBus;

public class PlayHistoryUtil {


    /**
     * Drops positions past the duration: pos 12000 with duration 10000 sends nothing. It also
     * needs the film main info; stage fields are filled only when a stage is present. A negative
     * pos passes the first check and is stored as 0.
     */
    public static void sendPlayHistory(long pos, PlayVideoEvent playVideoEvent, long duration) {
        if (pos > duration) return;
        PlayHistoryBase playHistoryBase = new PlayHistoryBase();
        if (playVideoEvent == null || playVideoEvent.getFilmMain() == null) {
            LogUtil.d("Film info has not be initialized");
            return;
        }
        playHistoryBase.mFilmId = playVideoEvent.getFilmMain().getFilm_id();
        playHistoryBase.mImage_url = playVideoEvent.getFilmMain().getImageurl();
        playHistoryBase.mDownload_url = playVideoEvent.getPlayUrl();
        playHistoryBase.mFilmAutoId = playVideoEvent.getFilmMain().getId();
        if (playVideoEvent.getFilmStage() != null) {
            playHistoryBase.mFilm_stage_id = playVideoEvent.getFilmStage().getId();
            playHistoryBase.mFilm_stage_index = playVideoEvent.getFilmStage().getStage_index();
            playHistoryBase.mFilm_stage_name = playVideoEvent.getFilmStage().getName();
        }

        playHistoryBase.mGroupFlag = playVideoEvent.getGroupFlag();
        playHistoryBase.mFilm_seconds = duration;
        playHistoryBase.mName = playVideoEvent.getFilmMain().getName();
        playHistoryBase.mPlay_seconds = pos < 0 ? 0 : pos;
        //sendMessage
        DownloadTaskEvent event = new DownloadTaskEvent(1104, playHistoryBase);
        EventBus.getDefault().post(event);
    }

    /**
     * A null stageId looks up by film id alone; otherwise the film and the stage must both match.
     */
    public static PlayHistory getPlayHistory(Context context, String filmid, Long stageId) {
        PlayHistoryDBManager playHistoryDBManager = new PlayHistoryDBManager(context);
        PlayHistory playHistory = null;
        if (stageId == null) {
            playHistory = playHistoryDBManager.getPlayHistory(filmid);
        } else {
            playHistory = playHistoryDBManager.getPlayHistory(filmid, stageId);
        }
        return playHistory;
    }

    /**
     * Returns 0 when there is no record or the film length is missing or not positive. It also
     * returns 0 when playback is within the last 5 * 1000 units of the end. With film_seconds
     * 60000, play 56000 is above 55000 and gives 0, while play 30000 is returned as 30000.
     */
    public static long getPlayHistoryPosition(PlayHistory playHistory) {
        if (playHistory == null || playHistory.getFilm_seconds() == null || playHistory.getFilm_seconds() <= 0 || playHistory.getFilm_seconds() == null) {
            return 0;
        }
        return playHistory.getPlay_seconds() > (playHistory.getFilm_seconds() - 5 * 1000) ? 0 : playHistory.getPlay_seconds();
    }

    /**
     * Returns null when there is no matching record or it has no stage index.
     */
    public static Long getPlayHistoryStageIndex(Context context, String filmid, Long stageId) {
        LogUtil.d("Get stage index in history to play");
        PlayHistory playHistory = getPlayHistory(context, filmid, stageId);

        if (playHistory != null && playHistory.getFilm_stage_index() != null) {
            return playHistory.getFilm_stage_index();
        }
        return null;
    }
}

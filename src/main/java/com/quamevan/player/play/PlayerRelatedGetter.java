/*
 * Lets player components reach the current play event, the player controller, play-duration report
 * data, the weakly held episode fragment and the content view through one interface.
 */
package com.quamevan.player.play;

import android.view.View;

import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.play.controller.PlayerOperator;
import com.quamevan.player.utils.VideoBaseInfoReportUtil;

import java.lang.ref.WeakReference;

public interface PlayerRelatedGetter {
    PlayVideoEvent getPlayVideoEvent();

    PlayerOperator getPlayerOperator();

    VideoBaseInfoReportUtil.PlayDurationExt getPlayDurationExt();

    WeakReference<VideoPlayEpisodeFragment> getEpisodeFragment();

    View getContentView();


}

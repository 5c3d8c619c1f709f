/*
 * List item holding a DiscoveryVideoInfo plus a score label that stays null until setStrScore
 * runs.
 */
package com.quamevan.player.discovery.model;

import com.quamevan.player.discovery.rcy.AbsListItem;
import com.altevia.player.db.film.DBFilmManager;

public class RankingDetailVideo extends AbsListItem<DBFilmManager.DiscoveryVideoInfo> {

    public RankingDetailVideo(DBFilmManager.DiscoveryVideoInfo data, int position) {
        super(data, position);
    }

    public String strScore;

    public String getStrScore() {
        return strScore;
    }

    /**
     * Takes a primitive double, so 9.0 becomes 9.0分.
     */
    public void setStrScore(double score) {
        strScore = score+"分";
    }
}

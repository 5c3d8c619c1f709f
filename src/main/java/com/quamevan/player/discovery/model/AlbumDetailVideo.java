/*
 * List item holding a DiscoveryVideoInfo plus a score label that stays null until setStrScore is
 * called.
 */
package com.quamevan.player.discovery.model;

import com.quamevan.player.discovery.rcy.AbsListItem;
import com.altevia.player.db.film.DBFilmManager;

public class AlbumDetailVideo extends AbsListItem<DBFilmManager.DiscoveryVideoInfo> {
    public AlbumDetailVideo(DBFilmManager.DiscoveryVideoInfo data, int position) {
        super(data, position);
    }

    public String strScore;

    public String getStrScore() {
        return strScore;
    }

    /**
     * Joins the score with the 分 suffix, so 8.5 gives 8.5分.
     */
    public void setStrScore(Double score) {
        strScore = score+"分";
    }
}

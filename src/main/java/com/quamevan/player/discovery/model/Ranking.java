/*
 * List item wrapping one RankingData; RankingGroup builds three of these.
 */
package com.quamevan.player.discovery.model;

import com.quamevan.player.discovery.rcy.AbsListItem;

public class Ranking extends AbsListItem<RankingData> {
    public Ranking(RankingData data, int position) {
        super(data, position);
    }
}

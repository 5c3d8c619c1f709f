/*
 * List item wrapping a RankingData, with the same shape as Ranking.
 */
package com.quamevan.player.discovery.model;

import com.quamevan.player.discovery.rcy.AbsListItem;

public class RankingDetail extends AbsListItem<RankingData> {
    public RankingDetail(RankingData data, int position) {
        super(data, position);
    }
}

/*
 * Returns a fixed list of three ranking categories with top_type 0, 1 and 2, each with a caption,
 * a name and a local icon. start, count and the argument are ignored, so every call builds the
 * same three new objects. convert wraps each category in a Ranking item tagged 0.
 */
package com.quamevan.player.discovery.provider;

import com.quamevan.player.discovery.R;
import com.quamevan.player.discovery.model.Ranking;
import com.quamevan.player.discovery.model.RankingData;
import com.quamevan.player.discovery.rcy.ListDataProvider;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class RankingProvider extends ListDataProvider<Ranking, RankingData> {
    @Override
    public List<RankingData> loadData(int start, int count, @Nullable RankingData rankingData) {
        RankingData rankingToday = new RankingData();
        rankingToday.setTop_type(0);
        rankingToday.setCaption("今日播放排行榜");
        rankingToday.setLocalImage(R.drawable.ic_ranking_today);
        rankingToday.setName("今日排行榜");

        RankingData rankingWeek = new RankingData();
        rankingWeek.setTop_type(1);
        rankingWeek.setCaption("本周排行榜");
        rankingWeek.setName("本周排行榜");
        rankingWeek.setLocalImage(R.drawable.ic_ranking_week);

        RankingData rankingMonth = new RankingData();
        rankingMonth.setTop_type(2);
        rankingMonth.setCaption("当月排行榜");
        rankingMonth.setName("当月排行榜");
        rankingMonth.setLocalImage(R.drawable.ic_ranking_month);

        // Insertion order is list order: top_type 0, then 1, then 2.
        List<RankingData> listData = new ArrayList<>();
        listData.add(rankingToday);
        listData.add(rankingWeek);
        listData.add(rankingMonth);
        return listData;
    }

    @Override
    public Ranking convert(RankingData data) {
        return new Ranking(data, 0);
    }
}

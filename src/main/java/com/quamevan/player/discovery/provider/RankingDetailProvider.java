/*
 * Pages one ranking's films into list rows. The first call to loadData fetches the ranking as JSON
 * through RetrofitClient for this provider's top_type, parses it with Gson and caches the film
 * list. Each call then takes the next slice of that cached list using its own cursor and looks up
 * video details from the local film database. convert turns the mixed results (header data, title
 * string, video info) into typed list items.
 */
package com.quamevan.player.discovery.provider;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.api.retrofit.RetrofitClient;
import com.quamevan.player.discovery.R;
import com.quamevan.player.discovery.model.DiscoveryDetaiListTitle;
import com.quamevan.player.discovery.model.RankingData;
import com.quamevan.player.discovery.model.RankingDetail;
import com.quamevan.player.discovery.model.RankingDetailVideo;
import com.quamevan.player.discovery.model.RankingFilm;
import com.quamevan.player.discovery.rcy.ListDataProvider;
import com.quamevan.player.discovery.rcy.ListItem;
import com.google.gson.Gson;
import com.altevia.player.db.film.DBFilmManager;
import com.altevia.player.db.film.DBFilmManager.DiscoveryVideoInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;

public class RankingDetailProvider extends ListDataProvider<ListItem, Object> {
    private Integer topType = 0;

    public RankingDetailProvider(Integer topType) {
        this.topType = topType;
    }

    /**
     * Cached after the first successful fetch and never refreshed, so a reload from start 0 reuses
     * the same films.
     */
    List<RankingFilm> filmList;
    RankingData rankingData;
    // Offset into filmList for the next page, independent of the requested start
    private int realStart;

    @Override
    public List<Object> loadData(int start, int count, @Nullable Object arg) {
        List<Object> listData = new ArrayList<>();
        Map<String, Object> params = new TreeMap<>();
        params.put("top_type", topType);
        try {
            // Fetch only once; if the request returned null, a later call retries.
            if (filmList == null) {
                String retContent = RetrofitClient.Companion.getRankingData("phb", params);
                if (retContent != null) {
                    rankingData = (new Gson()).fromJson(retContent, RankingData.class);
                    filmList = rankingData.getData_list();
                }
            }

            // A null result, unlike an empty list, means no ranking could be loaded at all.
            if (filmList == null) return null;

            // The first page starts with the header data and a title string, so it can hold up to
            // count + 2 objects.
            if (start == 0) {
                this.realStart = 0;
                listData.add(rankingData);
                listData.add(TextUtil.getString(R.string.ranking_detail));
            }
            // Capture the slice offset before advancing. With count 10, the first call reads films
            // 0 to 9 and the next reads 10 to 19.
            int realStart = this.realStart;
            this.realStart += count;
            List<DiscoveryVideoInfo> videoInfoList = getFilmInfos(filmList, realStart, count);
            if (videoInfoList != null && videoInfoList.size() > 0) {
                listData.addAll(videoInfoList);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        LogUtil.d("provider:", listData.size());
        return listData;
    }

    private List<DiscoveryVideoInfo> getFilmInfos(List<RankingFilm> filmList, int start, int count) {
        // Past the end there is nothing to look up, and the caller adds no rows.
        if (start >= filmList.size()) return null;
        final int len = filmList.size();
        // Clamp the slice to the list end. With len 25, start 20 and count 10, count becomes 5.
        if (start + count >= len) {
            count = len - start;
        }

        List<String> filmIds = new ArrayList<>();
        List<Long> playCounts = new ArrayList<>();
        for (int i = start; i < start + count; i++) {
            if (i < 0 || i >= filmList.size()) continue;
            filmIds.add(filmList.get(i).getFilmId());
            playCounts.add(filmList.get(i).getPlayCount());
        }
        // Ids and play counts go as parallel lists in film order, together with the clamped
        // window.
        List<DiscoveryVideoInfo> infoList = DBFilmManager.getRankingVideosByIds(UtilBase.getAppContext(), filmIds, playCounts, start, count);
        LogUtil.d("RankingDetailProvider->infoList: count = ", infoList.size(), ",start=", start, ",count=", count);
        return infoList;
    }

    @Override
    public ListItem convert(Object data) {
        // Each row kind gets its own integer tag (1 header, 2 video, 3 title). Any other object
        // maps to null.
        if (data instanceof RankingData) {
            return new RankingDetail((RankingData) data, 1);
        } else if (data instanceof DiscoveryVideoInfo) {
            RankingDetailVideo item = new RankingDetailVideo((DiscoveryVideoInfo) data, 2);
            item.setStrScore(((DiscoveryVideoInfo) data).getScore());
            return item;
        } else if (data instanceof String) {
            return new DiscoveryDetaiListTitle((String) data, 3);
        }
        return null;
    }
}

/*
 * Builds the ranking section row. The constructor first creates three fixed boards for day, week
 * and month through loadData. It then sets up a RankingPresenter, a RankingProvider and the item
 * decoration for the row's inner list. Each board is a local RankingData with a top_type of 0, 1
 * or 2, a caption, a name and a drawable, wrapped in a Ranking at position 0. Getters and setters
 * expose and replace each piece.
 */
package com.quamevan.player.discovery.model;

import com.quamevan.player.common.DimensUtil;
import com.quamevan.player.common.widget.XItemDecoration;
import com.quamevan.player.discovery.R;
import com.quamevan.player.discovery.presenter.ranking.RankingPresenter;
import com.quamevan.player.discovery.provider.RankingProvider;
import com.quamevan.player.discovery.rcy.AbsListItem;
import com.quamevan.player.discovery.rcy.ItemPresenter;

import java.util.ArrayList;
import java.util.List;

public class RankingGroup extends AbsListItem<Object> {
    /**
     * Filled by loadData during construction, together with weekRanking and monthRanking.
     */
    private Ranking dayRanking;
    private Ranking weekRanking;

    public String title;
    /**
     * The constructor does not set this, so it reads 0 until setSpanSize is called.
     */
    private int spanSize;
    private int orientation;
    private XItemDecoration itemDecoration;
    private RankingProvider rankingProvider;
    private ItemPresenter itemPresenter;


    public RankingGroup(Object data, int position) {
        super(data, position);
        // loadData runs before the presenter and provider exist; it touches only the three ranking
        // fields.
        loadData();
        this.itemPresenter= new RankingPresenter(null);
        this.rankingProvider=new RankingProvider();
        // Same decoration values as a type 0 AlbumGroup: a special item at index 0 built from
        // album_group_padding and album_divider, with album_divider as the fourth base argument.
        XItemDecoration.SpecialItem specialItem = new XItemDecoration.SpecialItem(
                (int) DimensUtil.getDimen(R.dimen.album_group_padding),
                0,
                (int) DimensUtil.getDimen(R.dimen.album_divider),
                0,
                0);


      this.itemDecoration = new XItemDecoration(0, 0, 0,
                (int) DimensUtil.getDimen(R.dimen.album_divider), 0, 0)
              .addSpecialItem(specialItem, 0);
      this.orientation= 0;

    }

    public Ranking getDayRanking() {
        return dayRanking;
    }

    public void setDayRanking(Ranking dayRanking) {
        this.dayRanking = dayRanking;
    }

    public Ranking getWeekRanking() {
        return weekRanking;
    }

    public void setWeekRanking(Ranking weekRanking) {
        this.weekRanking = weekRanking;
    }

    public Ranking getMonthRanking() {
        return monthRanking;
    }

    public void setMonthRanking(Ranking monthRanking) {
        this.monthRanking = monthRanking;
    }

    private Ranking monthRanking;

    /**
     * Each call creates new RankingData and Ranking objects and overwrites the three fields.
     * References taken from earlier getters still point to the old boards.
     */
    public List<Ranking> loadData() {
        RankingData dayData = new RankingData();
        dayData.setTop_type(0);
        dayData.setCaption("今日播放排行榜");
        dayData.setLocalImage(R.drawable.ic_ranking_today);
        dayData.setName("今日排行榜");

        RankingData weekData = new RankingData();
        weekData.setTop_type(1);
        weekData.setCaption("本周排行榜");
        weekData.setName("本周排行榜");
        weekData.setLocalImage(R.drawable.ic_ranking_week);

        RankingData monthData = new RankingData();
        monthData.setTop_type(2);
        monthData.setCaption("当月排行榜");
        monthData.setName("当月排行榜");
        monthData.setLocalImage(R.drawable.ic_ranking_month);
        List<Ranking> list = new ArrayList<>();
        // All three use position 0, so their top_type, not the position, tells them apart.
        dayRanking = new Ranking(dayData, 0);
        weekRanking = new Ranking(weekData, 0);
        monthRanking = new Ranking(monthData, 0);
        return list;
    }

    public String getTitle() {
        // Calls toString on the item data, so the data passed to the constructor must be non-null.
        return getData().toString();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ItemPresenter getItemPresenter() {
        return itemPresenter;
    }

    public void setItemPresenter(ItemPresenter itemPresenter) {
        this.itemPresenter = itemPresenter;
    }

    public RankingProvider getRankingProvider() {
        return rankingProvider;
    }

    public void setRankingProvider(RankingProvider rankingProvider) {
        this.rankingProvider = rankingProvider;
    }

    public XItemDecoration getItemDecoration() {
        return itemDecoration;
    }

    public void setItemDecoration(XItemDecoration itemDecoration) {
        this.itemDecoration = itemDecoration;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

}

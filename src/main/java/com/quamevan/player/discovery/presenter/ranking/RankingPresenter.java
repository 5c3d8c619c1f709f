/*
 * Lays out one ranking entry per row with a single layout. On click, it opens that ranking's
 * detail screen and reports the open as an album in a fixed ranking group. The report built here
 * matches the one the discovery page sends from its ranking buttons, so both paths report the same
 * ids.
 */
package com.quamevan.player.discovery.presenter.ranking;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quamevan.player.discovery.R;
import com.quamevan.player.discovery.RankingDetailFragment;
import com.quamevan.player.discovery.model.Ranking;
import com.quamevan.player.discovery.rcy.ItemPresenter;
import com.quamevan.player.discovery.rcy.ItemViewHolder;
import com.quamevan.player.utils.VideoBaseInfoReportUtil;
import com.altevia.player.db.film.bean.DiscoverAlbum;
import com.altevia.player.db.film.bean.DiscoverGroup;

public class RankingPresenter extends ItemPresenter<Ranking> {
    public RankingPresenter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public int getLayoutId(int viewType) {
        // Every view type uses this same layout.
        return R.layout.item_discovery_ranking;
    }

    @Override
    public Integer[] getViewIds() {
        return new Integer[0];
    }

    @Override
    public void update(ItemViewHolder holder, Ranking data) {
        super.update(holder, data);
    }

    @Override
    public void onItemClick(View view, int position, Ranking data) {
        // data.getData() must be a RankingData, or reading it throws ClassCastException.
        RankingDetailFragment.show(view.getContext(),data.getData().getName(),data.getData().top_type);
        reportRankingClick(view.getContext(),data);
    }

    private void reportRankingClick(Context context,Ranking ranking){
        DiscoverAlbum album = new DiscoverAlbum();
        album.setSname(ranking.getData().name);
        // The album id is top_type plus 10000, e.g. top_type 5 reports album 10005 inside group
        // 10000.
        album.setId(ranking.getData().getTop_type() + 10000L);
        DiscoverGroup discoverGroup = new DiscoverGroup();
        discoverGroup.setId(10000L);
        discoverGroup.setName("热播排行");
        album.setDiscoverGroup(discoverGroup);
        VideoBaseInfoReportUtil.reportAlbumOpen(context,album,null);
    }
}

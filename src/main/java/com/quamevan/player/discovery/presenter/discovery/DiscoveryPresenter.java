/*
 * Lays out the discovery page's group rows. For a ranking group, it wires the day, week and month
 * buttons to open the matching ranking detail screen and report the open. The report presents the
 * ranking as a discovery album inside a fixed group so the album-open report can carry it. Clicks
 * on the list rows themselves do nothing here; only the ranking buttons react.
 */
package com.quamevan.player.discovery.presenter.discovery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quamevan.player.discovery.R;
import com.quamevan.player.discovery.RankingDetailFragment;
import com.quamevan.player.discovery.model.Ranking;
import com.quamevan.player.discovery.model.RankingGroup;
import com.quamevan.player.discovery.rcy.ItemPresenter;
import com.quamevan.player.discovery.rcy.ItemViewHolder;
import com.quamevan.player.discovery.rcy.ListItem;
import com.quamevan.player.utils.VideoBaseInfoReportUtil;
import com.altevia.player.db.film.bean.DiscoverAlbum;
import com.altevia.player.db.film.bean.DiscoverGroup;

public class DiscoveryPresenter extends ItemPresenter<ListItem> {
    RecyclerView.RecycledViewPool viewPool;
    public DiscoveryPresenter(RecyclerView recyclerView,RecyclerView.RecycledViewPool viewPool) {
        super(recyclerView);
        this.viewPool = viewPool;
    }

    @Override
    public int getLayoutId(int viewType) {
        // Type 0 is the ranking group and 2 an album group; any other type, such as 1, gets the
        // titled album group layout.
        switch (viewType){
            case 0:
                return R.layout.item_discovery_ranking_group;
            case 2:
                return R.layout.item_discovery_album_group;
        }
        return R.layout.item_discovery_album_titled_group;
    }

    @Override
    public void update(ItemViewHolder holder, ListItem data) {
        super.update(holder, data);

        // Listeners are set again on every bind so each button uses the group now bound to this
        // recycled holder, not an earlier one.
        if(data instanceof RankingGroup){
        final RankingGroup rankingGroup = (RankingGroup)data;
        holder.itemView.findViewById(R.id.ranking_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRankingItemClick(view,rankingGroup.getDayRanking());
            }
        });
        holder.itemView.findViewById(R.id.ranking_week).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRankingItemClick(view,rankingGroup.getWeekRanking());
            }
        });
        holder.itemView.findViewById(R.id.ranking_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRankingItemClick(view,rankingGroup.getMonthRanking());
            }
        });
        }
    }

    /**
     * Shared by the three ranking buttons; each one passes its own Ranking.
     */
    public void onRankingItemClick(View view, final Ranking ranking){
        // ranking.getData() must be a RankingData, or reading it throws ClassCastException. Its
        // name and top_type pick the detail screen.
        RankingDetailFragment.show(view.getContext(),ranking.getData().getName(),ranking.getData().top_type);
        reportRankingClick(view.getContext(),ranking);
    }

    private void reportRankingClick(Context context,Ranking ranking){
        DiscoverAlbum album = new DiscoverAlbum();
        album.setSname(ranking.getData().name);
        // The album id is top_type plus 10000, e.g. top_type 2 gives 10002; the group id is the
        // fixed 10000 set below.
        album.setId(ranking.getData().getTop_type() + 10000L);
        DiscoverGroup discoverGroup = new DiscoverGroup();
        discoverGroup.setId(10000L);
        // Fixed group name sent with every ranking report.
        discoverGroup.setName("热播排行");
        album.setDiscoverGroup(discoverGroup);
        VideoBaseInfoReportUtil.reportAlbumOpen(context,album,null);
    }

    @Override
    public Integer[] getViewIds() {
        return null;
    }

    @Override
    public void onItemClick(View view, int position, ListItem data) {

    }
}

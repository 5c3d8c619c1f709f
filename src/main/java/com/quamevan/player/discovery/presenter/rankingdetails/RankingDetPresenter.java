/*
 * Maps ranking-detail rows to layouts and starts playback when a video row is clicked. Type 1 is
 * the description, 2 a video and 3 the list title, and other types get layout id 0. Only rows
 * holding a RankingDetailVideo react to clicks.
 */
package com.quamevan.player.discovery.presenter.rankingdetails;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quamevan.player.discovery.R;
import com.quamevan.player.discovery.model.RankingDetailVideo;
import com.quamevan.player.discovery.rcy.ItemPresenter;
import com.quamevan.player.discovery.rcy.ListItem;
import com.quamevan.player.play.VideoPlayBaseFragment;
import com.altevia.player.db.film.DBFilmManager;

public class RankingDetPresenter extends ItemPresenter<ListItem> {
    public RankingDetPresenter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public int getLayoutId(int viewType) {
        switch (viewType){
            case 1:
                return R.layout.item_ranking_detail_des;
            case 2:
                return R.layout.item_ranking_detail_video;
            case 3:
                return R.layout.item_ranking_detail_list_title;
        }
        return 0;
    }

    @Override
    public Integer[] getViewIds() {
        return new Integer[0];
    }

    @Override
    public void onItemClick(View view, int position, ListItem data) {
        if(data instanceof RankingDetailVideo){
            RankingDetailVideo rankingDetailVideo = ((RankingDetailVideo) data);
            DBFilmManager.DiscoveryVideoInfo videoInfo = rankingDetailVideo.getData();
            // A video row without film info is ignored; otherwise the player is given its real
            // film id, not the row.
            if (videoInfo != null) {
                VideoPlayBaseFragment.play(view.getContext(), videoInfo.getRealFilmId());
            }
        }
    }
}

/*
 * Maps the album-detail list's row kinds to layouts and turns a click on a video row into playback
 * of that video's film id. Row type 1 is the description, 2 a video and 3 the list title, and any
 * other type gets layout id 0.
 */
package com.quamevan.player.discovery.presenter.albumdetails;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quamevan.player.discovery.R;
import com.quamevan.player.discovery.model.AlbumDetailVideo;
import com.quamevan.player.discovery.rcy.ItemPresenter;
import com.quamevan.player.discovery.rcy.ListItem;
import com.quamevan.player.play.VideoPlayBaseFragment;
import com.altevia.player.db.film.DBFilmManager;

public class AlbumDetPresenter extends ItemPresenter<ListItem> {
    public AlbumDetPresenter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public int getLayoutId(int viewType) {
        switch (viewType){
            case 1:
                return R.layout.item_album_detail_des;
            case 2:
                return R.layout.item_album_detail_video;
            case 3:
                return R.layout.item_album_detail_list_title;
        }
        return 0;
    }

    @Override
    public Integer[] getViewIds() {
        return new Integer[0];
    }

    @Override
    public void onItemClick(View view, int position, ListItem data) {
        // Only video rows carry film data, so clicks on description or title rows do nothing, as
        // does a video row whose data is null.
        if(data instanceof AlbumDetailVideo){
            DBFilmManager.DiscoveryVideoInfo videoInfo = ((AlbumDetailVideo) data).getData();
            if (videoInfo != null) {
                VideoPlayBaseFragment.play(view.getContext(), videoInfo.getRealFilmId());
            }
        }
    }
}

package com.quamevan.player.discovery.presenter.album;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quamevan.player.discovery.AlbumDetailFragment;
import com.quamevan.player.discovery.R;
import com.quamevan.player.discovery.model.Album;
import com.quamevan.player.discovery.provider.AlbumUtil;
import com.quamevan.player.discovery.rcy.ItemPresenter;
import com.quamevan.player.discovery.rcy.ItemViewHolder;
import com.quamevan.player.utils.BadgerSignStateEvent;
import com.quamevan.player.utils.VideoBaseInfoReportUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Item presenter for Album entries drawn with the title-only layout. update binds the data and
 * sets an item-wide click listener that dismisses the red tip. For a needOpen album not yet
 * recorded as opened, the listener first posts a discover badge event and saves the opened state.
 * It then opens AlbumDetailFragment with the album's sname and id and reports the open through
 * VideoBaseInfoReportUtil.
 */
public class TitleOnlyAlbumPresenter extends ItemPresenter<Album> {

    public TitleOnlyAlbumPresenter(RecyclerView itemView) {
        super(itemView);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_discovery_album_titled;
    }

    @Override
    public Integer[] getViewIds() {
        // The red tip id is listed so that getView can resolve that view from the holder when the
        // item is tapped.
        return new Integer[] { R.id.tv_album_red_tip };
    }

    /**
     * No action here; the whole-item listener set in update does the click work.
     */
    @Override
    public void onItemClick(View view, int position, Album item) {

    }

    @Override
    public void update(final ItemViewHolder holder, final Album data) {
        super.update(holder, data);
        // The listener is replaced on each bind, so it always uses the album currently shown by
        // this holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View tipView = getView(holder, R.id.tv_album_red_tip);
                // Clears showRedTip on the model as well as hiding the view, so the dismissal is
                // kept in the data, not only on screen.
                if (tipView != null) {
                    data.showRedTip.set(false);
                    tipView.setVisibility(View.GONE);
                }
                String sname = data.getData().getSname();
                // Only albums whose reserved1 equals needOpen and whose sname hasAlbumOpened does
                // not report trigger the badge event and the history write.
                if ((data.getData()).getReserved1() != null && data.getData().getReserved1() == AlbumUtil.needOpen) {
                    if (!AlbumUtil.Companion.hasAlbumOpened(sname)) {
                        EventBus.getDefault().post(new BadgerSignStateEvent(BadgerSignStateEvent.ACTION_DISCOVER, sname));
                        AlbumUtil.Companion.addAlbumOpenHistory(data.getData().getSname(), AlbumUtil.opened);
                    }
                }
                AlbumDetailFragment.show(view.getContext(), data.getData().getSname(),
                        data.getData().getId());
                VideoBaseInfoReportUtil.reportAlbumOpen(view.getContext(), data.getData(), null);
            }
        });
    }
}

/*
 * Item presenter that binds Album entries to the perfect album layout and opens the album on tap.
 * update attaches a click listener to the whole item that hides the red tip. For albums marked
 * needOpen that are not yet recorded as opened, it also posts a badge event and stores the opened
 * state. It then shows AlbumDetailFragment for the album's sname and id and reports the open.
 */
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

public class PerfectAlbumPresenter extends ItemPresenter<Album> {

    public PerfectAlbumPresenter(RecyclerView itemView) {
        super(itemView);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_discovery_album_perfect;
    }

    @Override
    public Integer[] getViewIds() {
        // Registers the red tip view so that getView can find it from the holder inside the click
        // handler.
        return new Integer[] { R.id.tv_album_red_tip };
    }

    /**
     * Left empty because taps are handled by the listener that update sets on the item view.
     */
    @Override
    public void onItemClick(View view, int position, Album item) {

    }

    @Override
    public void update(final ItemViewHolder holder, final Album data) {
        super.update(holder, data);
        // Set again on every bind, so a recycled holder's listener always acts on the album that
        // was bound last.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View tipView = getView(holder, R.id.tv_album_red_tip);
                // Besides hiding the view, the model's showRedTip flag is also cleared, so both
                // the data and the view record that the tip was dismissed.
                if (tipView != null) {
                    data.showRedTip.set(false);
                    tipView.setVisibility(View.GONE);
                }
                String sname = data.getData().getSname();
                // The badge event and history entry are produced only when reserved1 matches
                // needOpen and hasAlbumOpened does not yet report this sname.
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

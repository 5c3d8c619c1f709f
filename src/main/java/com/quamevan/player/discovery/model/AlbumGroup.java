/*
 * Sets up one discovery group row from a DiscoverGroup. The constructor creates an AlbumProvider
 * keyed by the group id. From the group type it picks the item decoration, span count and album
 * presenter for the row's inner list. Getters expose these choices and setters can replace them.
 * The title background string is kept as given, and scrollEnable is an observable flag that starts
 * as true.
 */
package com.quamevan.player.discovery.model;

import android.databinding.ObservableField;
import android.support.v7.widget.RecyclerView;

import com.quamevan.player.common.DimensUtil;
import com.quamevan.player.common.widget.XItemDecoration;
import com.quamevan.player.discovery.R;
import com.quamevan.player.discovery.presenter.album.PerfectAlbumPresenter;
import com.quamevan.player.discovery.presenter.album.TitleOnlyAlbumPresenter;
import com.quamevan.player.discovery.provider.AlbumProvider;
import com.quamevan.player.discovery.rcy.AbsListItem;
import com.quamevan.player.discovery.rcy.ItemPresenter;
import com.altevia.player.db.film.bean.DiscoverGroup;

import java.lang.ref.WeakReference;

public class AlbumGroup extends AbsListItem<DiscoverGroup> {
    /**
     * Span count for the inner list: 1 for type 0, 2 for type 1, and 0 for any other type.
     */
    private int spanSize;
    /**
     * The constructor sets this to 0, and only setOrientation changes it.
     */
    private int orientation;
    private XItemDecoration itemDecoration;
    private AlbumProvider albumProvider;
    private ItemPresenter<Album> itemPresenter;
    private String titleBackground;
    /**
     * Both handled group types set this to 0.
     */
    private int limit;
    public ObservableField<Boolean> scrollEnable = new ObservableField<>(true);


    public AlbumGroup(DiscoverGroup data, int position, String bg, WeakReference<RecyclerView.RecycledViewPool> pool, WeakReference<RecyclerView.RecycledViewPool> sharedPool) {
        super(data, position);
        albumProvider = new AlbumProvider(data.getId());
        orientation = 0;
        this.titleBackground = bg;
        // Only types 0 and 1 are handled. For any other type, itemDecoration and itemPresenter
        // stay null and spanSize stays 0, so callers must cope with those values.
        switch (data.getType()) {
            case 0:
                // Special item registered at index 0 below, built from album_group_padding and
                // album_divider; type 1 builds an identical one.
                XItemDecoration.SpecialItem specialItem = new XItemDecoration.SpecialItem(
                        (int)DimensUtil.getDimen(R.dimen.album_group_padding),
                        0,
                        (int)DimensUtil.getDimen(R.dimen.album_divider),
                        0,
                        0);
                // Type 0 passes album_divider only as the fourth argument, while type 1 also
                // passes it as the third.
                itemDecoration = new XItemDecoration(0, 0, 0,
                        (int)DimensUtil.getDimen(R.dimen.album_divider), 0, 0)
                        .addSpecialItem(specialItem, 0);
                spanSize = 1;
                this.itemPresenter = new PerfectAlbumPresenter(null);
                this.limit = 0;
                break;
            case 1:
                specialItem = new XItemDecoration.SpecialItem(
                        (int)DimensUtil.getDimen(R.dimen.album_group_padding),
                        0,
                        (int)DimensUtil.getDimen(R.dimen.album_divider),
                        0,
                        0);
                itemDecoration = new XItemDecoration(0, 0,
                        (int)DimensUtil.getDimen(R.dimen.album_divider),
                        (int)DimensUtil.getDimen(R.dimen.album_divider),
                        0, 0)
                        .addSpecialItem(specialItem, 0);
                // Example: a group of type 1 gets spanSize 2, a TitleOnlyAlbumPresenter, and
                // album_divider in both the third and fourth decoration arguments.
                this.spanSize = 2;
                this.itemPresenter = new TitleOnlyAlbumPresenter(null);
                this.limit = 0;
                break;
        }

    }

    public ItemPresenter<Album> getItemPresenter() {
        return itemPresenter;
    }

    public void setItemPresenter(ItemPresenter<Album> itemPresenter) {
        this.itemPresenter = itemPresenter;
    }

    public AlbumProvider getAlbumProvider() {
        return albumProvider;
    }

    public void setAlbumProvider(AlbumProvider albumProvider) {
        this.albumProvider = albumProvider;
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

    public String getTitleBackground() {
        return titleBackground;
    }

    public void setTitleBackground(String titleBackground) {
        this.titleBackground = titleBackground;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public ObservableField<Boolean> getScrollEnable() {
        return scrollEnable;
    }

    /**
     * Swaps the whole ObservableField rather than its value, so anything still holding the
     * previous instance keeps observing that one.
     */
    public void setScrollEnable(ObservableField<Boolean> scrollEnable) {
        this.scrollEnable = scrollEnable;
    }
}

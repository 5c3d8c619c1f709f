/*
 * Supplies the rows of the discover page: on the first page a ranking header, followed by discover
 * groups from the film database. convert turns the header string into a RankingGroup with view
 * type 0. Each group becomes an AlbumGroup whose view type is the group's type plus one, with
 * title colors taken in turn from a resource array. Every AlbumGroup receives the same scroll flag
 * and whichever view pools are set when it is converted.
 */
package com.quamevan.player.discovery.provider;

import android.databinding.ObservableField;
import android.support.v7.widget.RecyclerView;

import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.discovery.R;
import com.quamevan.player.discovery.model.AlbumGroup;
import com.quamevan.player.discovery.model.RankingGroup;
import com.quamevan.player.discovery.rcy.ListDataProvider;
import com.quamevan.player.discovery.rcy.ListItem;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.DiscoverGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class DiscoverProvider extends ListDataProvider<ListItem, Object> {
    private WeakReference<RecyclerView.RecycledViewPool> perfectViewPool;
    private WeakReference<RecyclerView.RecycledViewPool> titledViewPool;
    /**
     * One observable flag shared by every AlbumGroup, so setScrollEnable switches scrolling for
     * all of them at once.
     */
    private ObservableField<Boolean> scrollEnable = new ObservableField<>(true);

    private String[] albumGroupTitleBg;
    /**
     * Counts the groups converted so far to pick title colors in turn. It is never reset, so the
     * sequence continues across pages and reloads.
     */
    private int index = 0;

    public DiscoverProvider() {
        albumGroupTitleBg = UtilBase.getAppContext().getResources().getStringArray(R.array.colors);
    }

    @Override
    public List<Object> loadData(int start, int limit, @Nullable Object args) {
        List<Object> models = new ArrayList<>();
        // The ranking header is added only to the page that starts at 0.
        if (start == 0) {
            models.add(TextUtil.getString(R.string.film_play_ranking));
        }

        models.addAll(FilmDBUtil.getDiscoverGroups(UtilBase.getAppContext(), start, limit));
        return models;
    }

    @Override
    public ListItem convert(Object o) {
        if (o instanceof DiscoverGroup) {
            DiscoverGroup discoverGroup = (DiscoverGroup) o;

            // The view type is the group type plus one, so type 0 gives view type 1. Colors wrap
            // around: with 3 colors, the fourth group gets the first color again.
            AlbumGroup albumGroup = new AlbumGroup(discoverGroup,
                    discoverGroup.getType().intValue() + 1, albumGroupTitleBg[(index++) % albumGroupTitleBg.length],
                    perfectViewPool, titledViewPool);
            albumGroup.setScrollEnable(scrollEnable);
            return albumGroup;
        } else if (o instanceof String) {
            return new RankingGroup(o, 0);
        } else {
            return new ListItem() {
                @Override
                public Object getItemData() {
                    return null;
                }

                @Override
                public int getLayoutId() {
                    return 0;
                }

                @Override
                public int getViewType() {
                    return 0;
                }
            };
        }
    }

    public void setScrollEnable(boolean enable) {
        scrollEnable.set(enable);
    }

    /**
     * Groups receive the pool reference held when they are converted, so the pools must be set
     * before data is loaded.
     */
    public void setPerfectViewPool(WeakReference<RecyclerView.RecycledViewPool> perfectViewPool) {
        this.perfectViewPool = perfectViewPool;
    }

    public void setTitledViewPool(WeakReference<RecyclerView.RecycledViewPool> titledViewPool) {
        this.titledViewPool = titledViewPool;
    }
}

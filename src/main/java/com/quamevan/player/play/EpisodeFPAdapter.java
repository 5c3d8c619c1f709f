/*
 * Pages groups of episodes in a ViewPager, one page per inner list of FilmStage, each page a
 * RecyclerView grid backed by its own EpisodeListAdapter that shares the listener, item layout and
 * EpisodeManager passed in here. Live page grids are kept by page position as weak references:
 * instantiateItem adds entries, destroyItem removes them, and the two notifyDataSetChanged
 * overloads use them to refresh a whole page or one episode cell.
 */
package com.quamevan.player.play;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.altevia.player.db.film.bean.FilmStage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EpisodeFPAdapter extends PagerAdapter {

    private List<List<FilmStage>> filmStages = new ArrayList<>();
    /**
     * Page count reported to the ViewPager, set apart from filmStages; it must not exceed
     * filmStages.size(), since instantiateItem indexes that list by page position.
     */
    int count;
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    /**
     * Span count of each page's grid.
     */
    private int columnLimit = 5;
    private int itemLayout;
    private EpisodeManager episodeManager;
    /**
     * Keyed by page position; weak values let a dropped RecyclerView be collected even while its
     * entry remains.
     */
    private SparseArray<WeakReference<RecyclerView>> stageRangeViews = new SparseArray();
    EpisodeFPAdapter(EpisodeManager owner, int count, int columnLimit, int itemLayout, List<List<FilmStage>> filmStages, CompoundButton.OnCheckedChangeListener listener) {
        this.count = count;
        this.filmStages = filmStages;
        this.columnLimit = columnLimit;
        this.onCheckedChangeListener = listener;
        this.itemLayout = itemLayout;
        this.episodeManager = owner;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return view == object;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridLayoutManager mLayoutManager = new GridLayoutManager(container.getContext(), columnLimit);

        // Inflated without a parent, then attached to the container by hand.
        View item = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_episode_list, null);
        container.addView(item);
        EpisodeListAdapter mAdapter = new EpisodeListAdapter(filmStages.get(position), onCheckedChangeListener, episodeManager, itemLayout);
        RecyclerView recyclerView = (RecyclerView) item.findViewById(R.id.list);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.getAdapter().notifyDataSetChanged();

        recyclerView.setId(position);
        stageRangeViews.append(position, new WeakReference<RecyclerView>(recyclerView));

        // Refresh every page that is still alive
        for (int i = 0; i < stageRangeViews.size(); i++) {
            WeakReference<RecyclerView> ref = stageRangeViews.valueAt(i);
            if (ref != null && ref.get() != null) {
                ref.get().getAdapter().notifyDataSetChanged();
            }
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
            // Drops the page's entry, so notifies for this position are ignored until the page is
            // built again.
            stageRangeViews.remove(position);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    /**
     * Refreshes every cell of one page; does nothing when that page is not instantiated or its
     * view has been collected.
     */
    public void notifyDataSetChanged(int position) {
        WeakReference<RecyclerView> ref = stageRangeViews.get(position);
        if (ref != null && ref.get() != null) {
            ref.get().getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * range is the page position and stagePos the cell within it; for example range 2, stagePos 4
     * redraws the fifth episode on the third page.
     */
    public void notifyDataSetChanged(int range, int stagePos) {
        WeakReference<RecyclerView> ref = stageRangeViews.get(range);
        if (ref != null && ref.get() != null) {
            ref.get().getAdapter().notifyItemChanged(stagePos);
        }
    }
}

/*
 * Splits a film's stage list into pages of columnLimit × rowLimit buttons, with one TabLayout tab
 * and one ViewPager page per range, and keeps tab and page selection in step in both directions.
 * initEpisodesView must run first. It stores the views, builds rangeStageList and the
 * EpisodeFPAdapter, and seeds EpisodeUtils with the stages and the selected index. Later calls
 * such as checkSelected, uncheckLast and selectedIndexTab map a stage index to its page through
 * findSelectedIndexTab, then to a cell position, and ask the adapter to refresh only that cell.
 * stageInfoMap and selectedIndexSet hold per-stage checked state and marked stages, and each
 * initEpisodesView clears both.
 */
package com.quamevan.player.play;

import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.quamevan.player.common.widget.CanWrapContentViewPaper;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.paly.EpisodeUtils;
import com.altevia.player.db.film.bean.FilmStage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

public class EpisodeManager implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {
    private int rowLimit;// 表示有多少行
    /**
     * Set on each initEpisodesView call: 5, or 4 when the first stage's channel id is 3.
     * Multiplied by rowLimit it gives the number of stages per page.
     */
    private int columnLimit;// 表示有多少列
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Long channelID;

    private List<FilmStage> filmStages;
    /**
     * Keyed by stage index truncated to int. initEpisodesView adds only the first stage of each
     * page; other entries come through addStageInfo or addRadioButton.
     */
    private Map<Integer, EpisodeListAdapter.StageButtonInfo> stageInfoMap;
    private List<RecyclerView> stageRangeViews;
    /**
     * Holds one entry per tab, each a subList view of filmStages, so entries stay usable only
     * while filmStages is not structurally changed.
     */
    private List<List<FilmStage>> rangeStageList = new ArrayList<>();
    /**
     * Holds stage indexes marked through addSelectStage. The set is sorted and thread-safe, and it
     * is emptied on each initEpisodesView.
     */
    private Set<Long> selectedIndexSet = new ConcurrentSkipListSet<>();


    EpisodeUtils episodeUtils;
    private Long lastTab;

    EpisodeManager() {
        stageInfoMap = new ConcurrentHashMap<>();
    }


    /**
     * Marks the next stage's button info as checked. A null result, or a stage with no entry in
     * stageInfoMap, changes nothing.
     */
    void nextStage() {
        LogUtil.d("Get next stage to play");
        FilmStage filmStage = episodeUtils.getNextStage();

        if (filmStage != null && stageInfoMap.containsKey(filmStage.getStage_index().intValue())) {
            stageInfoMap.get(filmStage.getStage_index().intValue()).setChecked(true);
        }
    }

    /**
     * Replaces any earlier info for the same stage index, so the last call wins.
     */
    void addStageInfo(FilmStage filmStage, boolean isChecked){
        stageInfoMap.put(filmStage.getStage_index().intValue(),
            new EpisodeListAdapter.StageButtonInfo(filmStage, isChecked));
    }

    void addRadioButton(FilmStage filmStage, RadioButton rb){
        addStageInfo(filmStage, rb.isChecked());
    }


    void notifyDataSetChange() {
        notifyDataSetChange(false);
    }

    /**
     * Refreshes only the page currently shown, and only when the pager holds an EpisodeFPAdapter.
     */
    void notifyDataSetChange(boolean forceRefresh) {
        if (viewPager.getAdapter() instanceof EpisodeFPAdapter){
            ((EpisodeFPAdapter) viewPager.getAdapter()).notifyDataSetChanged(viewPager.getCurrentItem());
        }

    }



    public void initEpisodesView(int rowLimit, List<FilmStage> filmStages,
                                 FilmStage selectedStage, TabLayout tabLayout,
                                 CanWrapContentViewPaper viewPager,
                                 CompoundButton.OnCheckedChangeListener rbClickListener) {
        initEpisodesView(rowLimit, filmStages, selectedStage, tabLayout, viewPager, rbClickListener, -1);
    }

    public void initEpisodesView(int rowLimit, List<FilmStage> filmStages, FilmStage selectedStage,
                                 TabLayout tabLayout, CanWrapContentViewPaper viewPager,
                                 CompoundButton.OnCheckedChangeListener radioButtonListener, int itemLayout) {
        initEpisodesView(rowLimit, filmStages, selectedStage, tabLayout, viewPager, radioButtonListener, itemLayout, null);
    }

    public void initEpisodesView(int rowLimit, List<FilmStage> filmStages, FilmStage selectedStage,
                                 TabLayout tabLayout, CanWrapContentViewPaper viewPager,
                                 CompoundButton.OnCheckedChangeListener radioButtonListener, int itemLayout,
                                 Integer maxStageIndex) {

        this.rowLimit = rowLimit;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        // A fresh list is created on every call; only clearCache empties it again.
        stageRangeViews = Collections.synchronizedList(new ArrayList<RecyclerView>());
        rangeStageList.clear();
        stageInfoMap.clear();
        this.clearSelectedIndexCache();

        this.filmStages = filmStages;
        this.episodeUtils = new EpisodeUtils();
        this.episodeUtils.setFilmStages(filmStages);
        //每行5个
        columnLimit = 5;
        // With no stages the method returns after resetting the caches and EpisodeUtils. The
        // existing tabs and pager adapter are left untouched.
        if (filmStages == null || filmStages.size() <= 0) {
            //这里没有列表
            return;
        }
        // The channel id is read from the first stage only; getNextStage later passes it to
        // EpisodeUtils.
        FilmStage film = filmStages.get(0);
        channelID = film.getFilmMain().getChannel_id();
        if (film.getFilmMain().getChannel_id() == 3) {
            columnLimit = 4;
        }
        if (selectedStage != null) {
            //有selectedStage
            episodeUtils.setSelectedIndex(selectedStage.getStage_index().intValue());
        }

        // Listeners are removed before rebuilding so that repeated calls do not register this
        // instance twice.
        tabLayout.removeAllTabs();
        tabLayout.removeOnTabSelectedListener(this);
        viewPager.removeOnPageChangeListener(this);

        Long selectIndex = episodeUtils.getSelectedIndex();

        // Each pass covers one page. With rowLimit 2 and 5 columns a page holds 10 stages, so 23
        // stages give pages [0,10), [10,20) and [20,23), labelled 1-10, 11-20 and 21-23 when stage
        // indexes run from 1 to 23.
        for (int i = 0; i < filmStages.size(); i += columnLimit * rowLimit) {
            TabLayout.Tab tab = tabLayout.newTab();
            int end = Math.min(filmStages.size(), i + columnLimit * rowLimit);//结尾是这个
            // Channel 3 tabs are labelled with the formatted names of the page's first and last
            // stages instead of their indexes.
            if (filmStages.get(0).getFilmMain().getChannel_id() == 3) {
                tab.setText(TextUtil.formatStageDateName(filmStages.get(i).getName()) + "-" + TextUtil.formatStageDateName(filmStages.get(end-1).getName()));
            } else {
                tab.setText(filmStages.get(i).getStage_index() + "-" + filmStages.get(end - 1).getStage_index());
            }

            tabLayout.addTab(tab);
            rangeStageList.add(filmStages.subList(i, end));
            // Only the first stage of each page gets a StageButtonInfo here, checked when its
            // index equals the selected index.
            addStageInfo(filmStages.get(i), selectIndex != null && filmStages.get(i).getStage_index().equals(selectIndex));
        }


        // Registered only after the tabs exist, so the automatic selection of the first added tab
        // does not reach onTabSelected while the pager has no adapter yet.
        tabLayout.addOnTabSelectedListener(this);

        // The adapter receives the tab count, so pages and tabs match one to one.
        viewPager.setAdapter(
                new EpisodeFPAdapter(this, tabLayout.getTabCount(), columnLimit, itemLayout,
                        rangeStageList, radioButtonListener)
        );
        viewPager.addOnPageChangeListener(this);
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.requestLayout();

        // Moves to the page holding the selected stage; without one, it moves to the page holding
        // maxStageIndex.
        if (selectedStage != null) {
            selectedIndexTab(selectedStage.getStage_index());
        } else if (maxStageIndex != null) {
            selectedIndexTab(maxStageIndex);
        }
    }

    /**
     * Handles pages in either order. When diff >= 0 the page runs downward (for example 30 to 21)
     * and the index must lie in [end, start]; otherwise it must lie in [start, end]. Every page is
     * checked, so the last matching page wins, and -1 means no page holds the index.
     */
    public int findSelectedIndexTab(long index) {
        int target = -1;

        for (int i = 0; i < rangeStageList.size(); i++) {
            List<FilmStage> filmStages = rangeStageList.get(i);

            FilmStage endStage = filmStages.get(filmStages.size() - 1);
            FilmStage startStage = filmStages.get(0);
            long diff = startStage.getStage_index() - endStage.getStage_index();
            if (diff >= 0
                    && index >= endStage.getStage_index()
                    && index <= startStage.getStage_index()) {
                target = i;
            } else if (diff < 0
                    && index <= endStage.getStage_index()
                    && index >= startStage.getStage_index()) {
                target = i;
            }
        }

        return target;
    }

    /**
     * Selects the page at once only when it is above 0. Whenever the pager is not yet on that
     * page, a Handler retries 200 ms later, which also covers page 0. The Handler uses the calling
     * thread's Looper, so the caller needs one, normally the main thread.
     */
    public void selectedIndexTab(final long index) {
        final int finalPos = findSelectedIndexTab(index);

        if (finalPos > 0) {
            selectedTab(finalPos);
        }
        if (finalPos != viewPager.getCurrentItem()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (finalPos != viewPager.getCurrentItem()) {
                        selectedTab(finalPos);
                    }
                }
            }, 200);
        }
    }


    /**
     * Positions at or beyond the tab count are ignored. setScrollPosition scrolls the tab strip to
     * the chosen tab.
     */
    public void selectedTab(int position) {
        if (tabLayout.getTabCount() > position) {
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null) {
                tab.select();
                tabLayout.setScrollPosition(position, 0, true);
            }
        }
    }

    public void addSelectStage(long stage_index) {
        selectedIndexSet.add(stage_index);
    }

    public boolean isSelectedStage(long stage_index) {
        return selectedIndexSet.contains(stage_index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab in step with a swiped page. The isSelected check stops onTabSelected from
        // setting the page again. The cast expects the pager to hold an EpisodeFPAdapter.
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null && !tab.isSelected()) {
            tab.select();
        }
        ((EpisodeFPAdapter) viewPager.getAdapter()).notifyDataSetChanged(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab taps drive the pager; together with onPageSelected this keeps both views on the same
        // index.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public void clearSelectedIndexCache() {
        selectedIndexSet.clear();
    }

    /**
     * Clears the stored stage list itself, which is the list passed to initEpisodesView, and also
     * the pages built from it. It detaches the pager adapter and removes all tabs.
     * selectedIndexSet and EpisodeUtils are left as they are.
     */
    public void clearCache() {
        stageInfoMap.clear();
        filmStages.clear();
        viewPager.setAdapter(null);
        viewPager.removeAllViews();
        tabLayout.removeAllTabs();
        stageRangeViews.clear();
        rangeStageList.clear();
    }

    /**
     * Updates EpisodeUtils first, then refreshes the matching cell through checkSelected.
     */
    public void setSelectedIndex(int stage_index) {
        episodeUtils.setSelectedIndex(stage_index);
        checkSelected((long) stage_index);
    }

    /**
     * Performs the same lookup as checkSelected, but for EpisodeUtils's last selected index, so
     * the previously checked cell can redraw. recycleViewIndex stays -1 when the page holds no
     * stage with exactly that index.
     */
    public void uncheckLast() {
        Long selectedIndex = episodeUtils.getLastSelectedIndex();
        int tabIndex = findSelectedIndexTab(selectedIndex);
        int recycleViewIndex;
        recycleViewIndex = -1;
        if (tabIndex >= 0 && rangeStageList.size() > tabIndex) {
            List<FilmStage> tabStage = rangeStageList.get(tabIndex);
            for (int i = 0; i < tabStage.size(); i++) {
                FilmStage stage = tabStage.get(i);
                if (stage.getStage_index().equals(selectedIndex)) {
                    recycleViewIndex = i;
                }
            }
        }

        if (viewPager.getAdapter() instanceof EpisodeFPAdapter) {
            EpisodeFPAdapter adapter = (EpisodeFPAdapter) viewPager.getAdapter();
            if (tabIndex < adapter.getCount()) {
                adapter.notifyDataSetChanged(tabIndex, recycleViewIndex);
            }
        }
    }

    /**
     * Maps the stage index to a page, then to a position inside that page. For example, with
     * ascending pages of 10 starting at 1, index 14 gives page 1, position 3. The adapter then
     * refreshes only that page and cell.
     */
    public void checkSelected(Long selectedIndex) {
        int tabIndex = findSelectedIndexTab(selectedIndex);
        int recycleViewIndex;
        recycleViewIndex = -1;
        if (tabIndex >= 0 && rangeStageList.size() > tabIndex) {
            List<FilmStage> tabStage = rangeStageList.get(tabIndex);
            for (int i = 0; i < tabStage.size(); i++) {
                FilmStage stage = tabStage.get(i);
                if (stage.getStage_index().equals(selectedIndex)) {
                    recycleViewIndex = i;
                }
            }
        }

        if (viewPager.getAdapter() instanceof EpisodeFPAdapter) {
            EpisodeFPAdapter adapter = (EpisodeFPAdapter) viewPager.getAdapter();
            if (tabIndex < adapter.getCount()) {
                adapter.notifyDataSetChanged(tabIndex, recycleViewIndex);
            }
        }


    }

    public FilmStage getMaxStage() {
        return EpisodeUtils.Companion.getMaxStage(filmStages);
    }

    public Long getSelectedIndex() {
        return episodeUtils.getSelectedIndex();
    }

    /**
     * channelID comes from the last initEpisodesView call that had stages; it is null if no such
     * call was made.
     */
    public FilmStage getNextStage() {
        return episodeUtils.getNextStage(channelID);
    }

    public List<FilmStage> getFilmStages() {
        return filmStages;
    }
}

/*
 * Lets the user choose a category, region, year and minimum score from four grids, then shows the
 * matching films of one channel as a paged list with a count title. A worker thread fills the four
 * choice lists from the database and fixed values, then posts a ListUpdateEvent so the grids
 * refresh on the main thread. Taps on grid items only store the chosen criteria in fields. A tap
 * on the activity's top-right view posts OnFilterEvent, and its main-thread handler runs doFilter,
 * which starts a count query and a paged load through FilterListManager. Results come back as
 * ListUpdateEvent, whose flags choose between refreshing the grids, showing the count title and
 * updating the list layout.
 */
package com.quamevan.player.filter;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.search.adapter.SearchByWordsRecyclerViewAdapter;
import com.altevia.player.db.film.DBFilmManager;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.Category;
import com.altevia.player.db.film.bean.Region;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Caps the categories shown after the leading "all" entry, so the types grid holds at most 20
     * entries.
     */
    private static final int MAX_CATEGORY = 19;
    /**
     * Caps the regions after the leading entry, so the regions grid holds at most 8 entries.
     */
    private static final int MAX_REGION = 7;
    /**
     * Number of recent years listed; with the leading entry and the trailing earlier entry the
     * years grid always holds 8 entries.
     */
    private static final int MAX_YEAR = 6;

    /**
     * Chosen criteria used by doFilter; null means the leading entry was picked and that criterion
     * does not restrict the query.
     */
    private Long category_id;
    private String region_id, region_name, category_name, issue_time;
    private Float score;
    TextView tv_nodata, tv_reset_filter, tv_top_right, tv_filter_count;

    LinearLayout ll_filter_top, ll_count_reset;

    private SearchByWordsRecyclerViewAdapter recyViewTypesListAdapter,
            recyViewRegionsListAdapter, recyViewYearsListAdapter,
            recyViewScoreListAdapter;

    private RecyclerView recyViewTypesList, recyViewRegionsList, recyViewYearsList, recyViewScoreList;
    RecyclerView filter_recyclerView;

    /**
     * Filled on the worker thread in getData and read by the adapters on the main thread, so each
     * list is wrapped in a synchronized list.
     */
    private List<Object> list_types = Collections.synchronizedList(new ArrayList<Object>());
    private List<Object> list_regions = Collections.synchronizedList(new ArrayList<Object>());
    private List<String> list_years = Collections.synchronizedList(new ArrayList<String>());
    private List<Object> list_score = Collections.synchronizedList(new ArrayList<Object>());
    /**
     * Created with the fragment; initData, initTvCount and doFilter post work to it so that work
     * runs on a later pass of its looper.
     */
    private Handler handler = new Handler();
    /**
     * hasMatchedData is only meaningful inside notifyOnMainThread and is false again after each
     * list event; isFilter is set by the worker and cleared when the grids refresh.
     */
    private boolean hasMatchedData = false,
            isFilter = false;

    SwipeRefreshLayout filter_swipeRefreshLayout;

    /**
     * Count title handed from initTvCount to notifyOnMainThread through the handler.
     */
    String text_title = "";
    private static int count_result = 0;


    private Long channel_id;

    /**
     * channel_id is unboxed by putLong, so passing null throws a NullPointerException; onCreate
     * reads the value back from the arguments.
     */
    public static FilterFragment getFilterFragment(Long channel_id) {
        FilterFragment fragment = new FilterFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("channel_id", channel_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Pages the result list; its judge id is stamped on every ListUpdateEvent and used to drop
     * events that do not match it.
     */
    private FilterListManager filterListManager = new FilterListManager();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens once per instance and is undone in onDestroy, so both @Subscribe
        // methods receive events for the fragment's whole life.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Bundle bundle = getArguments();
        // Without arguments channel_id stays null and is passed as null to every database query.
        if (bundle != null) {
            channel_id = bundle.getLong("channel_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_filter_query_layout, container, false);
        tv_reset_filter = v.findViewById(R.id.tv_reset_filter);
        filter_recyclerView = v.findViewById(R.id.filter_recyclerView);
        tv_nodata = v.findViewById(R.id.tv_nodata);
        filter_swipeRefreshLayout = v.findViewById(R.id.filter_swipeRefreshLayout);
        ll_filter_top = v.findViewById(R.id.ll_filter_top);
        ll_count_reset = v.findViewById(R.id.ll_count_reset);
        tv_filter_count = v.findViewById(R.id.tv_filter_count);
        tv_reset_filter.setOnClickListener(this);
        // The top-right view belongs to the hosting activity's layout, not this fragment's, so it
        // may be absent; every later use checks it for null.
        if (getActivity() != null) {
            tv_top_right = getActivity().findViewById(R.id.tv_top_right);
            if (tv_top_right != null) {
                tv_top_right.setOnClickListener(this);
            }
        }
        // initData only posts the load, so the adapters built by initView already wrap the lists
        // before they are filled, and the later refresh event shows the data.
        initData(this.channel_id);
        initView(v);
        return v;
    }

    /**
     * Defers getData to the handler's queue, so loading starts after onCreateView has returned the
     * view.
     */
    public void initData(final Long channel_id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                getData(channel_id);
            }
        });
    }

    /**
     * Runs the four fills in sequence on a new thread, then posts an event with isFilter true and
     * no film list, which notifyOnMainThread takes as the signal to redraw all four grids.
     */
    public void getData(final Long channel_id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                initTypeData();
                initRegionData();
                initYearData();
                initScoreData();
                isFilter = true;
                EventBus.getDefault().post(new ListUpdateEvent(
                        false, null, null, isFilter, false));
            }
        }).start();
    }

    /**
     * Index 0 is always the "all" string and later entries are Category objects; the click handler
     * tells them apart by type. With 25 categories, count is 19 and the list ends with up to 20
     * entries; null categories are skipped but still count towards the cap.
     */
    private void initTypeData() {
        list_types.clear();
        List<Category> categories = DBFilmManager.getCategory(getContext(), channel_id, true);
        int count = Math.min(categories.size(), FilterFragment.this.MAX_CATEGORY);
        list_types.add(TextUtil.getString(R.string.all));
        for (int i = 0; i < count; i++) {
            Category category = categories.get(i);
            if (category != null) {
                list_types.add(category);
            }
        }
    }

    /**
     * Same layout as the types list: the "all" string at index 0, then up to 7 non-null Region
     * objects.
     */
    private void initRegionData() {
        list_regions.clear();
        List<Region> regions = DBFilmManager.getRegion(getContext());
        list_regions.add(TextUtil.getString(R.string.all));
        int count = regions.size() < FilterFragment.this.MAX_REGION ? regions.size() : FilterFragment.this.MAX_REGION;
        for (int i = 0; i < count; i++) {
            Region region = regions.get(i);
            if (region != null) {
                list_regions.add(region);
            }
        }
    }


    /**
     * For a current year Y the list is: all, Y, Y-1, Y-2, Y-3, Y-4, Y-5, earlier. The year click
     * handler relies on the entry at size minus 2 being Y-5, the oldest listed year.
     */
    private void initYearData() {
        list_years.clear();
        final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
        list_years.add(TextUtil.getString(R.string.all));
        for (int i = 0; i < FilterFragment.this.MAX_YEAR; i++) {
            list_years.add(String.valueOf(YEAR - i));
        }
        list_years.add(TextUtil.getString(R.string.earlier));
    }


    /**
     * Scores are stored as Float so the click handler can tell them from the leading "all" string
     * by type.
     */
    private void initScoreData() {
        list_score.clear();
        list_score.add(TextUtil.getString(R.string.all));
        list_score.add(Float.valueOf(9));
        list_score.add(Float.valueOf(8));
        list_score.add(Float.valueOf(7));
    }

    /**
     * Each grid sits in an included layout with its own RecyclerView and title label; if includeID
     * is not in v, include is null and the next call throws a NullPointerException.
     */
    private RecyclerView getRecyView(View v, Integer includeID, Integer nameID) {
        View include = v.findViewById(includeID);
        RecyclerView recyclerView = include.findViewById(R.id.recyView_include);
        TextView tvType = include.findViewById(R.id.tv_type);
        tvType.setText(TextUtil.getString(nameID));
        return recyclerView;
    }

    /**
     * Four columns per grid. Every item gets spacePx on all four sides, so two neighbouring items
     * end up 2 × spacePx apart.
     */
    private void initRecyList(RecyclerView recyclerView, SearchByWordsRecyclerViewAdapter adapter) {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        int spacePx = (int) getContext().getResources().getDimension(R.dimen.padding_item_channel);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacePx, spacePx, spacePx, spacePx));
        recyclerView.setAdapter(adapter);
    }

    public void initView(View v) {
        recyViewTypesList = getRecyView(v, R.id.recyclerview_all_types, R.string.category);
        recyViewRegionsList = getRecyView(v, R.id.recyclerview_all_regions, R.string.region);
        recyViewYearsList = getRecyView(v, R.id.recyclerview_all_years, R.string.year);
        recyViewScoreList = getRecyView(v, R.id.recyclerview_all_score, R.string.score);

        // Each adapter wraps the same list object that getData later fills, so no new adapter is
        // needed after loading.
        recyViewTypesListAdapter = new SearchByWordsRecyclerViewAdapter(getContext(), list_types);
        recyViewRegionsListAdapter = new SearchByWordsRecyclerViewAdapter(getContext(), list_regions);
        recyViewYearsListAdapter = new SearchByWordsRecyclerViewAdapter(getContext(), list_years);
        recyViewScoreListAdapter = new SearchByWordsRecyclerViewAdapter(getContext(), list_score);

        initRecyList(recyViewTypesList, recyViewTypesListAdapter);
        initRecyList(recyViewRegionsList, recyViewRegionsListAdapter);
        initRecyList(recyViewYearsList, recyViewYearsListAdapter);
        initRecyList(recyViewScoreList, recyViewScoreListAdapter);

        SearchByWordsRecyclerViewAdapter.OnItemClickListener onItemTypesClickListener = new SearchByWordsRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The highlight uses the Integer tag carried by the clicked view, while the stored
                // criterion is read by position.
                recyViewTypesListAdapter.setSelectItem((Integer) view.getTag());
                recyViewTypesListAdapter.notifyDataSetChanged();
                // Picking the leading string clears category_id but leaves category_name as it
                // was; initTvCount only uses the name while category_id is non-null.
                if (list_types.get(position) instanceof Category) {
                    category_id = ((Category) list_types.get(position)).getId();
                    category_name = ((Category) list_types.get(position)).getName();
                } else if (list_types.get(position) instanceof String) {
                    category_id = null;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        };

        SearchByWordsRecyclerViewAdapter.OnItemClickListener onItemRegionsClickListener = new SearchByWordsRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                recyViewRegionsListAdapter.setSelectItem((Integer) view.getTag());
                recyViewRegionsListAdapter.notifyDataSetChanged();
                // Same handling as categories: the leading string clears region_id and keeps
                // region_name.
                if (list_regions.get(position) instanceof String) {
                    region_id = null;
                } else if (list_regions.get(position) instanceof Region) {
                    region_id = ((Region) list_regions.get(position)).getId();
                    region_name = ((Region) list_regions.get(position)).getName();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        };

        SearchByWordsRecyclerViewAdapter.OnItemClickListener onItemYearsClickListener = new SearchByWordsRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                recyViewYearsListAdapter.setSelectItem((Integer) view.getTag());
                recyViewYearsListAdapter.notifyDataSetChanged();
                // Stores the entry text as is, so for the leading entry issue_time holds that
                // string; isEmptyIssueTime and initTvCount then treat it as no year chosen.
                issue_time = list_years.get(position);
                // the "earlier" entry also carries the oldest listed year
                if (issue_time.equals("\u66f4\u65e9")) {
                    // With the list above this yields "<earlier text>,Y-5"; initTvCount later
                    // shows only the part before the comma.
                    issue_time += "," + list_years.get(list_years.size() - 2);
                }
            }


            @Override
            public void onItemLongClick(View view, int position) {

            }
        };

        SearchByWordsRecyclerViewAdapter.OnItemClickListener onItemScoreClickListener = new SearchByWordsRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                recyViewScoreListAdapter.setSelectItem((Integer) view.getTag());
                recyViewScoreListAdapter.notifyDataSetChanged();
                // The leading string clears score; the other entries are Float values 9, 8 or 7.
                if (list_score.get(position) instanceof String) {
                    score = null;
                } else if (list_score.get(position) instanceof Float) {
                    score = (Float) list_score.get(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        };

        // Listeners are attached after all four adapters exist, because each listener calls into
        // its own adapter.
        recyViewTypesListAdapter.setOnItemClickListener(onItemTypesClickListener);
        recyViewRegionsListAdapter.setOnItemClickListener(onItemRegionsClickListener);
        recyViewYearsListAdapter.setOnItemClickListener(onItemYearsClickListener);
        recyViewScoreListAdapter.setOnItemClickListener(onItemScoreClickListener);

    }


    /**
     * Each call re-initializes the manager with a loader that captures the four criteria as they
     * are at call time, so later taps do not change pages already being requested. Loaded pages
     * are forwarded as ListUpdateEvent with both flags false, which notifyOnMainThread handles as
     * list results.
     */
    private void initFilterList(final Long category_id, final String region_id, final String issue_time, final Float score) {
        filterListManager.init(filter_recyclerView, filter_swipeRefreshLayout, new FilterListManager.OnLoadListener() {
            @Override
            public List<FilmDBUtil.FilmInfo> loadData(int offset, int loadSize) {
                return DBFilmManager.loadVideoInfoByFilter(getContext(), FilterFragment.this.channel_id, category_id, region_id, issue_time, score, offset, loadSize);
            }

            @Override
            public void onLoaded(boolean isInit, List<FilmDBUtil.FilmInfo> filmInfoList, FilterListManager.UIUpdateEvent.LOADED_STATE loadedState, int totalCount) {
                EventBus.getDefault().post(new ListUpdateEvent(
                        isInit, filmInfoList, loadedState, false, false));
            }
        });
        filterListManager.initView(getContext(), true, 5);
    }


    /**
     * An inner class, so each event captures the fragment and reads the manager's judge id when it
     * is built. Events built by getData and initTvCount carry that id too, but their flags make
     * notifyOnMainThread return before it is checked.
     */
    public class ListUpdateEvent extends FilterListManager.UIUpdateEvent {
        private boolean isFilter, isCount;

        public ListUpdateEvent(boolean isInit, List<FilmDBUtil.FilmInfo> filmInfoList,
                               FilterListManager.UIUpdateEvent.LOADED_STATE loadedState,
                               boolean isFilter, boolean isCount) {
            super(isInit, filmInfoList, loadedState,
                    FilterFragment.this.filterListManager.getJudgeId());
            this.isFilter = isFilter;
            this.isCount = isCount;
        }
    }

    /**
     * Checks the cases in order: a grid refresh, then a count title, then list results. Only list
     * results are checked against the current judge id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyOnMainThread(ListUpdateEvent event) {
        if (event.isFilter) {
            recyViewTypesListAdapter.notifyDataSetChanged();
            recyViewRegionsListAdapter.notifyDataSetChanged();
            recyViewYearsListAdapter.notifyDataSetChanged();
            recyViewScoreListAdapter.notifyDataSetChanged();
            isFilter = false;
            return;
        } else if (event.isCount) {
            tv_filter_count.setText(text_title);
            // Cleared after display so the reset action shows an empty title.
            text_title = "";
            return;
        }
        // Drops list results whose id no longer matches the manager's judge id.
        if (event.id != filterListManager.getJudgeId()) {
            return;
        } else { // id == judgeId

            // Any loaded state other than NONE means the load returned matching data.
            if (!hasMatchedData && event.loadedStated != FilterListManager.UIUpdateEvent.LOADED_STATE.NONE) {
                hasMatchedData = true;
            }

            // No matches on the first page: show the no-data text in place of the list and stop
            // the spinner.
            if (!hasMatchedData && event.isInit) {
                ll_count_reset.setVisibility(View.VISIBLE);
                filter_swipeRefreshLayout.setVisibility(View.GONE);
                tv_nodata.setVisibility(View.VISIBLE);
                hasMatchedData = false;
                if (filter_swipeRefreshLayout != null) {
                    filter_swipeRefreshLayout.setRefreshing(false);
                }
            } else if (hasMatchedData) {
                ll_count_reset.setVisibility(View.VISIBLE);
                filter_swipeRefreshLayout.setVisibility(View.VISIBLE);
                tv_nodata.setVisibility(View.GONE);
            }
            // Reset so the next list event is judged only on its own loaded state.
            hasMatchedData = false;
            // While results are shown the top-right filter trigger is hidden; the reset path in
            // onClick shows it again.
            if (tv_top_right != null) {
                tv_top_right.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On a new thread, counts the matches and builds a title from the chosen names joined by "/".
     * For example, a chosen category and score 8.0 give "name/8.0", followed by "(", the count and
     * a fixed suffix. Only the final string is handed to the main thread.
     */
    private void initTvCount(final Long category_id, final String region_id, final String issue_time, final Float score) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int count = DBFilmManager.getCountVideoInfoByFilter(getContext(), channel_id, category_id, region_id, issue_time, score);
                String title = "";
                // Each name is added only if its id or value is set and it differs from a fixed
                // literal.
                if (category_id != null && category_name != null && !category_name.equals("\u5168\u90e8")) {
                    title += category_name + "/";
                }
                if (region_id != null && region_name != null && !region_name.equals("\u5168\u90e8")) {
                    title += region_name + "/";
                }
                if (issue_time != null && issue_time.length() > 0 && !issue_time.equals("\u5168\u90e8")) {
                    // Keeps only the part before the first comma, so the earlier entry shows
                    // without its appended year.
                    title += issue_time.split(",")[0] + "/";
                }
                // isEmpty treats 0 like null, so a score of 0 would not appear in the title.
                if (!isEmpty(score)) {
                    title += String.valueOf(score) + "/";
                }
                // With nothing chosen, the title falls back to the "all" string, so the title is
                // never empty past this point.
                if (isEmpty(title)) {
                    title = TextUtil.getString(R.string.all) + "/";
                }
                if (!isEmpty(title)) {
                    LogUtil.d("----" + title + "\n----" + title.substring(0, title.length() - 1) + "\n----" + title.substring(0, title.length()));
                    // Drops the trailing separator, for example "a/b/" becomes "a/b"; this is safe
                    // because every added part ends with "/".
                    title = title.substring(0, title.length() - 1);
                }

                final String result = title + "(" + count + "\u90e8)";
                // Handed to the main thread once complete. The main-thread handler displays it
                // and then clears it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        text_title = result;
                        EventBus.getDefault().post(new ListUpdateEvent(false, null, null, false, true));
                    }
                });
            }
        }).start();
    }


    /**
     * Empty marker event. Posting it from onClick makes onFitlter run doFilter on the main thread.
     */
    public static class OnFilterEvent {

    }

    /**
     * Clears only the four criteria; names are kept but ignored by initTvCount while their ids are
     * null.
     */
    public void resetValues() {
        this.category_id = null;
        this.region_id = null;
        this.issue_time = null;
        this.score = null;
    }

    /**
     * Treats an id of 0 the same as no selection.
     */
    public boolean isEmpty(Long id) {
        return id == null || id == 0;
    }

    public boolean isEmpty(Float score) {
        return score == null || score == 0;
    }

    public boolean isEmpty(String str) {
        return str == null || str.isEmpty() || str.equals("") || str.length() == 0;
    }

    /**
     * A year counts as unset when null, empty or containing a fixed literal; other strings,
     * including the earlier entry with its appended year, count as set.
     */
    public boolean isEmptyIssueTime(String str) {
        return str == null || str.equals("") || str.contains("\u5168\u90e8");
    }

    /**
     * Selects index 0 in each grid, which is the leading entry placed there by the init methods.
     */
    public void resetView() {
        recyViewTypesListAdapter.setSelectItem(0);
        recyViewTypesListAdapter.notifyDataSetChanged();

        recyViewRegionsListAdapter.setSelectItem(0);
        recyViewRegionsListAdapter.notifyDataSetChanged();

        recyViewYearsListAdapter.setSelectItem(0);
        recyViewYearsListAdapter.notifyDataSetChanged();

        recyViewScoreListAdapter.setSelectItem(0);
        recyViewScoreListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Restores the choice panel and hides the results, the no-data text and the count row.
        if (v.getId() == R.id.tv_reset_filter) {
            if (tv_top_right != null) {
                tv_top_right.setVisibility(View.VISIBLE);
            }
            resetValues();
            resetView();
            ll_filter_top.setVisibility(View.VISIBLE);
            ll_count_reset.setVisibility(View.GONE);
            filter_swipeRefreshLayout.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.GONE);
            if (filter_swipeRefreshLayout != null) {
                filter_swipeRefreshLayout.setRefreshing(false);
            }
            tv_filter_count.setText(text_title);
        } else if (v.getId() == R.id.tv_top_right) {
            // Goes through EventBus instead of calling doFilter directly, so the filter runs in
            // the onFitlter subscriber on the main thread.
            EventBus.getDefault().post(new FilterFragment.OnFilterEvent());
        }
    }


    @Override
    public void onRestoreSaveStateWhenResume(@Nullable Bundle savedInstanceState) {
        super.onRestoreSaveStateWhenResume(savedInstanceState);
        filterListManager.onPauseResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the manager's loading before unregistering, so late results are not handled once
        // the fragment is destroyed.
        filterListManager.cancel();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFitlter(FilterFragment.OnFilterEvent onFilterEvent) {
        doFilter();
    }

    /**
     * If all four criteria are unset, shows a toast and changes nothing. Otherwise it switches to
     * the results layout with the spinner running and starts the paged load. The count query is
     * posted to the handler, so it starts only after this method returns.
     */
    private void doFilter() {
        if (isEmpty(category_id)
                && isEmpty(region_id)
                && isEmptyIssueTime(issue_time)
                && isEmpty(score)) {
            Toast.makeText(getContext(), TextUtil.getString(R.string.filter_illegal), Toast.LENGTH_SHORT).show();
        } else {
            ll_filter_top.setVisibility(View.GONE);
            ll_count_reset.setVisibility(View.VISIBLE);
            filter_swipeRefreshLayout.setVisibility(View.VISIBLE);
            tv_nodata.setVisibility(View.GONE);
            if (filter_swipeRefreshLayout != null) {
                filter_swipeRefreshLayout.setRefreshing(true);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initTvCount(category_id, region_id, issue_time, score);
                }
            });
            initFilterList(category_id, region_id, issue_time, score);
        }
    }


    /**
     * Applies the same fixed offsets to every item, whatever its position in the grid.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space_top, space_bottom, space_left, space_right = 0;

        public SpaceItemDecoration(int space_top, int space_buttom, int space_left, int space_right) {
            this.space_top = space_top;
            this.space_bottom = space_buttom;
            this.space_left = space_left;
            this.space_right = space_right;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = this.space_bottom;
            outRect.top = this.space_top;

            outRect.left = this.space_left;
            outRect.right = this.space_right;
        }
    }
}

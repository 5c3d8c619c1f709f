/*
 * Call init first with the views and an OnLoadListener, then initView, which builds the adapter
 * and layout and starts the first load. Scrolling to the last row and pull-to-refresh then drive
 * further loads through loadPage. The loading, hasMore and loadMore flags decide whether a load
 * may start, and the adapter's film count, which leaves out ad rows, is the offset of the next
 * page. A page that loads is appended to the adapter, gets its ads when addInitializedAd is on,
 * and only then goes to onLoaded with its state. cancel, reset and a refresh dispose the load in
 * flight through the single Disposable the manager holds.
 */
package com.quamevan.player.filter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.altevia.player.db.film.FilmDBUtil;
import com.quamevan.player.common.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Pages a film list into a RecyclerView: the listener loads each page off the main thread, the
 * manager appends it to its adapter and then reports it through onLoaded. Each init starts a new
 * list and a new judge id, so events of an earlier list can be told apart.
 */
public class FilterListManager {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private OnLoadListener onLoadListener;
    private String adType;
    private FilteredFilmListAdapter adapter;
    private FilteredFilmListAdapter.OnItemClickListener onItemClickListener;
    /**
     * loading keeps a second load from starting while one is in flight, and hasMore goes false
     * once a page comes back short or empty. loadMore false limits the list to its first page.
     * addInitializedAd starts true, so each page gets its ads unless setAddInitializedAd turns
     * that off.
     */
    private boolean loadMore, hasMore, loading, showAd, addInitializedAd = true;
    private int pageSize, adStart, adInterval;
    /**
     * Raised by every init and every pull-to-refresh, and only read back through getJudgeId.
     */
    private int judgeId = 0;
    private Disposable loadDispose;

    public interface OnLoadListener {
        /**
         * Called on an io scheduler thread, with offset the number of films already listed and
         * limit the page size; a null return is treated as an empty page.
         */
        List<FilmDBUtil.FilmInfo> loadData(int offset, int limit);

        /**
         * Called on the main thread once the page and its ads are in the adapter, or with an empty
         * list and NONE when loadData threw; isInit is true exactly when offset is 0.
         */
        void onLoaded(boolean isInit, List<FilmDBUtil.FilmInfo> filmInfoList, UIUpdateEvent.LOADED_STATE loadedState, int offset);
    }

    public static class UIUpdateEvent {
        /**
         * NONE: the page held no film; PART: a full page (more may follow); ALL: the last page.
         */
        public enum LOADED_STATE {NONE, PART, ALL}

        public boolean isInit;
        public List<FilmDBUtil.FilmInfo> filmInfoList;
        public LOADED_STATE loadedStated;
        public int id;

        public UIUpdateEvent(boolean isInit, List<FilmDBUtil.FilmInfo> filmInfoList, LOADED_STATE loadedStated, int id) {
            this.isInit = isInit;
            this.filmInfoList = filmInfoList;
            this.loadedStated = loadedStated;
            this.id = id;
        }
    }

    public void init(RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout, OnLoadListener onLoadListener) {
        init(recyclerView, swipeRefreshLayout, onLoadListener, null);
    }

    /**
     * Must come before initView, which reads recyclerView, swipeRefreshLayout and adType. The
     * previous list's load is disposed first, so its page never lands in the list set up next.
     */
    public void init(RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout, OnLoadListener onLoadListener, String adType) {
        cancel();
        judgeId++;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.onLoadListener = onLoadListener;
        this.adType = adType;
    }

    public void initView(Context context, boolean loadMore, int pageSize) {
        initView(context, loadMore, pageSize, null, false, 0, 0);
    }

    public void initView(Context context, boolean loadMore, int pageSize, boolean showAd, int adStart) {
        initView(context, loadMore, pageSize, null, showAd, adStart, 0);
    }

    /**
     * Builds a fresh adapter on each call, so films listed before are dropped, and starts the
     * first page load. hasMore is set true so that the end of an earlier list does not block this
     * load, and the ad settings are copied into the adapter, where addAd reads them.
     */
    public void initView(Context context, boolean loadMore, int pageSize, FilterItemController controller,
                         boolean showAd, int adStart, int adInterval) {
        this.loadMore = loadMore;
        this.pageSize = pageSize;
        this.showAd = showAd;
        this.adStart = adStart;
        this.adInterval = adInterval;
        adapter = new FilteredFilmListAdapter(context, controller);
        // Hands on a listener set before initView; a null one falls back to the adapter's own play
        // action.
        adapter.setOnItemClickListener(onItemClickListener);
        adapter.showAd = showAd;
        adapter.adStart = adStart;
        adapter.adInterval = adInterval;
        adapter.adType = adType;
        GridLayoutManager grid = new GridLayoutManager(context, 3);
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad rows (view type 3) span all three columns of the grid; films take one column
                // each.
                return adapter.getItemViewType(position) == 3 ? 3 : 1;
            }
        });
        // A FilterItemController brings its own rows, shown one per line; without one the films
        // form a three-column grid.
        recyclerView.setLayoutManager(controller == null ? grid : new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Drops the scroll listener of an earlier initView on the same RecyclerView, so a scroll
        // never reaches a replaced adapter.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // The cast holds for both layouts, since GridLayoutManager extends
                // LinearLayoutManager.
                LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                // Fires on every scroll event while the last row is visible; loadPage's guards
                // turn the repeats into no-ops until the page lands.
                if (lm.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadPage();
                }
            }
        });
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh disposes the load in flight, empties the adapter together with its
                    // ads and loads from offset 0, so onLoaded reports it with isInit true.
                    cancel();
                    judgeId++;
                    adapter.clear();
                    hasMore = true;
                    loadPage();
                }
            });
        }
        hasMore = true;
        loadPage();
    }

    /**
     * Loads the page after the films already listed; the first page always, later ones only with
     * load-more on and while the last page was full.
     */
    private void loadPage() {
        // Counts films only, so ad rows don't shift the offset: after two pages of 12 plus two
        // ads, the 26 rows give an offset of 24.
        final int offset = adapter.getFilmCount();
        // Blocks a second load while one runs, any load after a short or empty page, and every
        // page after the first when loadMore is off.
        if (loading || !hasMore || (offset > 0 && !loadMore)) {
            return;
        }
        loading = true;
        final OnLoadListener listener = onLoadListener;
        loadDispose = Observable.fromCallable(new Callable<List<FilmDBUtil.FilmInfo>>() {
            @Override
            public List<FilmDBUtil.FilmInfo> call() {
                List<FilmDBUtil.FilmInfo> list = listener.loadData(offset, pageSize);
                return list == null ? new ArrayList<FilmDBUtil.FilmInfo>() : list;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FilmDBUtil.FilmInfo>>() {
                    @Override
                    public void accept(List<FilmDBUtil.FilmInfo> list) {
                        loading = false;
                        // Example with pageSize 12: 12 films give PART and keep hasMore true; 5
                        // films give ALL and 0 give NONE, and both stop further loads.
                        UIUpdateEvent.LOADED_STATE state = list.isEmpty() ? UIUpdateEvent.LOADED_STATE.NONE
                                : list.size() < pageSize ? UIUpdateEvent.LOADED_STATE.ALL : UIUpdateEvent.LOADED_STATE.PART;
                        hasMore = state == UIUpdateEvent.LOADED_STATE.PART;
                        // Films go in before the ads, because addAd places ads by counting the
                        // films already in the list.
                        adapter.addFilms(list);
                        if (addInitializedAd) {
                            // Only ads after film number offset are placed, so earlier pages keep
                            // theirs. Each insertion is announced on its own, since the ads are
                            // spread through the page.
                            for (int position : adapter.addAd(offset)) adapter.notifyItemInserted(position);
                        }
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        listener.onLoaded(offset == 0, list, state, offset);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // hasMore is left as it was, so after a failure the next scroll to the end
                        // tries the same offset again.
                        loading = false;
                        LogUtil.e(e);
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        listener.onLoaded(offset == 0, new ArrayList<FilmDBUtil.FilmInfo>(), UIUpdateEvent.LOADED_STATE.NONE, offset);
                    }
                });
    }

    public int getJudgeId() {
        return judgeId;
    }

    public FilteredFilmListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(FilteredFilmListAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        if (adapter != null) {
            adapter.setOnItemClickListener(onItemClickListener);
        }
    }

    public void setAddInitializedAd(boolean addInitializedAd) {
        this.addInitializedAd = addInitializedAd;
    }

    /**
     * Back from a pause: the rows are drawn again (pictures may have been let go meanwhile).
     */
    public void onPauseResume() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops a load in flight; its page is neither added nor reported.
     */
    public void cancel() {
        if (loadDispose != null) {
            loadDispose.dispose();
        }
        // Cleared by hand, because a disposed load never runs the consumers that would clear it;
        // without this, every later loadPage would return at once.
        loading = false;
    }

    /**
     * Empties the list, so nothing of it shows once a new list takes its place.
     */
    public void reset() {
        // Unlike a refresh, this starts no load and leaves judgeId as it is.
        cancel();
        if (adapter != null) {
            adapter.clear();
        }
    }
}

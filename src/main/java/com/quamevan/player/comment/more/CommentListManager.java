/*
 * Loads one video's comments into a RecyclerView page by page, with pull-to-refresh and load-more
 * on scroll. initRecyclerView stores the views and video info, builds the layout manager, animator
 * and divider, and reuses or creates the adapter. It then wires the listeners in setSettings and
 * starts the first load through refresh. Every load goes through getData, which queries
 * CommentManager on the io scheduler with a skip/limit pair, advances the shared current offset,
 * and hands the rows to notifyUi on the main thread. isLoading keeps the scroll listener from
 * starting a second page while one is pending, and dataDispose holds the latest request so that a
 * new request disposes the old one.
 */
package com.quamevan.player.comment.more;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quamevan.player.comment.CommentInfoBean;
import com.quamevan.player.comment.CommentManager;
import com.quamevan.player.common.ColorUtil;
import com.quamevan.player.common.CommentVideoBean;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.widget.XItemDecoration;
import com.quamevan.player.play.R;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CommentListManager {
    private RecyclerView recyclerView;
    private RecyclerView.ItemAnimator itemAnimator;
    private LinearLayoutManager layoutManager;
    private XItemDecoration itemDecoration;

    /**
     * Page size, passed as the limit of every query.
     */
    private int limit = 15;
    /**
     * Offset of the next page: reset to 0 by initial loads and advanced by the rows each
     * undisposed load returns. After two full pages it is 30, so the next scroll asks for skip 30.
     */
    private int current = 0;
    private Context context;
    private CommentMoreAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by the scroll listener before a load-more. It is cleared when that load finishes, on
     * error, or when an initial load replaces a pending request.
     */
    private boolean isLoading;
    /**
     * Latest load subscription; getData disposes it before starting another.
     */
    private Disposable dataDispose;
    private CommentVideoBean commentVideoBean;

    public void initRecyclerView(Context context,
                                 RecyclerView recyclerView,
                                 SwipeRefreshLayout swipeRefreshLayout,
                                 CommentVideoBean commentVideoBean) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.commentVideoBean = commentVideoBean;
        layoutManager = new LinearLayoutManager(context);
        itemAnimator = new DefaultItemAnimator();
        int margin1 = (int) context.getResources().getDimension(R.dimen.margin_1);
        int margin5 = (int) context.getResources().getDimension(R.dimen.margin_5);
        int gray = ColorUtil.getColor(R.color.colorGray);
        itemDecoration = new XItemDecoration(RecyclerView.VERTICAL, margin1, margin5, 0, 0, gray);
        // A reused adapter is emptied first, so comments from an earlier call are not shown while
        // the new first page loads.
        if (adapter != null) {
            if (adapter.getItemCount() > 0) {
                adapter.clear();
            }
            adapter.notifyDataSetChanged();
        } else {
            adapter = new CommentMoreAdapter(context);
        }
        // Must run before refresh, so the adapter and listeners are attached when the first page
        // arrives.
        setSettings();
        refresh();
    }

    private void setSettings() {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(itemAnimator);
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Glide requests pause while dragging or settling. They resume on idle only if
                    // this listener paused them, which sIsScrolling records.
                    switch (newState){
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            sIsScrolling = true;
                            Glide.with(recyclerView.getContext()).pauseRequests();
                            break;

                        case  RecyclerView.SCROLL_STATE_IDLE:
                            if (sIsScrolling) {
                                Glide.with(recyclerView.getContext()).resumeRequests();
                            }
                            sIsScrolling = false;
                            break;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Fires when the footer row is visible. For example, 15 comments give 16 items
                    // with the footer at position 15, and 15 + 1 == 16 asks for the next page at
                    // skip current. With no rows the count is 0 and findLastVisibleItemPosition
                    // returns NO_POSITION (-1), so the check also passes.
                    if (layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
                        // While a pull-to-refresh runs, no page is requested; the list is only
                        // redrawn.
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        // Set before the call, so scroll events arriving before the result do not
                        // start duplicate page loads.
                        if (!isLoading) {
                            isLoading = true;
                            getData(current, limit, false);
                        }
                    }
                }
            });
            // 初始化 下拉刷新
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setColorSchemeResources(R.color.blueStatus);
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh restarts from offset 0; the widget shows its own
                        // spinner.
                        initDataSync();
                    }
                });
            }
        }
    }

    private void refresh() {
        if (swipeRefreshLayout != null) {
            // A load started from code does not show the spinner by itself, so it is turned on
            // here.
            swipeRefreshLayout.setRefreshing(true);
        }
        initDataSync();
    }

    private void initDataSync() {
        getData(0, this.limit, true);
    }

    /**
     * isInit true replaces the whole list from offset 0; false appends the page at skip.
     * Synchronized on the manager, the same lock the background counting step takes.
     */
    private synchronized void getData(final int skip, final int limit, final boolean isInit) {
        if (dataDispose != null) {
            dataDispose.dispose();
            // An initial load clears the flag when it replaces a request, so scrolling can ask for
            // pages again after the refresh.
            if (isInit) isLoading = false;
        }
        dataDispose = Observable.create(new ObservableOnSubscribe<List<CommentInfoBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CommentInfoBean>> emitter) throws Exception {
                List list = new ArrayList();
                if (isInit) {
                    // Reset on the io thread just before the query, so counting for the new list
                    // starts from zero.
                    current = 0;
                }
                if (commentVideoBean != null) {
                    List<CommentInfoBean> _list = CommentManager.getComments(commentVideoBean.videoName, commentVideoBean.directors, commentVideoBean.actors, commentVideoBean.year, skip, limit);
                    list.clear();
                    list.addAll(_list);
                    // Rows count toward the offset only if the request has not been disposed. A
                    // request replaced by a newer one therefore does not shift skip.
                    synchronized (CommentListManager.this) {
                        if (list.size() > 0 && !emitter.isDisposed()) {
                            current += list.size();
                        }
                    }
                }
                // Only load-more requests clear the flag here, before emitting; initial loads
                // leave it unchanged.
                if (!isInit) isLoading = false;
                // Emitted even when there is no video info (an empty list), so notifyUi still runs
                // and stops the spinner.
                emitter.onNext(list);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<CommentInfoBean>>() {
            @Override
            public void accept(List<CommentInfoBean> list) throws Exception {
                notifyUi(isInit, list);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Failures go to analytics and the log, then the flag and spinner are reset. The
                // adapter keeps its current rows.
                MobclickAgent.reportError(UtilBase.getAppContext(), throwable);
                LogUtil.e(throwable);
                isLoading = false;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void notifyUi(Boolean isInit, List<CommentInfoBean> comments) {
        // An initial load replaces the rows; a load-more appends to them.
        if (isInit) {
            adapter.clear();
        }
        adapter.addAll(comments);
        boolean moreData = false;
        // Any non-empty page keeps the loading footer, so a short page of 7 rows still shows
        // loading. Only an empty page switches the footer to the end text.
        if (comments.size() > 0) {
            moreData = true;
        }
        adapter.setHasMoreData(moreData);// 是否还有更多数据了
        adapter.notifyDataSetChanged();

        if (swipeRefreshLayout != null) {
            // Posted, so the spinner is turned off after the current frame's work, once the new
            // rows are queued for drawing.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }
    //标志是否在滑动
    private boolean sIsScrolling = false;
}

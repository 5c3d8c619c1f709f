/*
 * Shows a paged ranking detail list in a RecyclerView, with one footer row after the items that
 * shows either a loading spinner or an end-of-list message. reload fetches the first page and
 * replaces the list. The scroll listener installed by setRecyclerView appends further pages when
 * the footer scrolls into view, so paging only works after that call. Both loads call the
 * ListDataProvider on an io thread while holding dataChangeLock, then apply the result on the main
 * thread, where hasMoreData is recomputed from the page size against limit. Item rows are created
 * and bound by the ItemPresenter, while the adapter inflates the footer itself.
 */
package com.quamevan.player.discovery.presenter.rankingdetails;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.discovery.RankingDetailFragment;
import com.quamevan.player.discovery.rcy.ItemPresenter;
import com.quamevan.player.discovery.rcy.ItemViewHolder;
import com.quamevan.player.discovery.rcy.ListDataProvider;
import com.quamevan.player.discovery.rcy.ListItem;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RankingDetailAdapter extends RecyclerView.Adapter implements RankingDetailFragment.SpanSizeLookupInterFace {
    private Context context;
    private List<ListItem> items = new ArrayList<>();
    private ListDataProvider<ListItem, Object> provider;
    /**
     * The most recently created footer holder. loadingUI and noMoreDataUI change its views and do
     * nothing until a footer has been created.
     */
    private FootViewHolder footViewHolder;
    /**
     * Kept so that a new first-page request disposes the previous one and only the latest result
     * is applied.
     */
    private Disposable initDispose;
    /**
     * Disposed before each new page request. The scroll listener also checks it, so a second load
     * cannot start while one is still running.
     */
    private Disposable loadMoreDispose;
    private Lock dataChangeLock = new ReentrantLock();
    /**
     * Page size passed to the provider; any page that returns fewer items than this ends paging.
     */
    private int limit = 12;
    /**
     * Records that Glide requests were paused by a drag or fling, so they are resumed only once
     * that scroll goes idle.
     */
    private boolean sIsScrolling = false;
    /**
     * Chooses the footer text and gates further page loads; it starts true and is reset after each
     * load.
     */
    private boolean hasMoreData = true;
    private final int TYPE_FOOTER = 4;

    /**
     * Callback told that the first-page load has finished, whether it succeeded or failed.
     */
    public interface NotifyLoadingUI {
        void stopLoading();
    }

    private NotifyLoadingUI notifyLoadingUI;
    private ItemPresenter<ListItem> itemPresenter;

    public RankingDetailAdapter(Context context, ListDataProvider<ListItem, Object> provider, ItemPresenter<ListItem> itemPresenter, int limit, NotifyLoadingUI notifyLoadingUI) {
        this.context = context;
        this.provider = provider;
        this.itemPresenter = itemPresenter;
        this.limit = limit;
        this.notifyLoadingUI = notifyLoadingUI;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at position items.size(). For example, with 12 items getItemCount is 13,
        // so position 12 is the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        return items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The footer holder is kept so later binds and loads can switch its spinner and text.
            footViewHolder = new FootViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_rec_foot, parent, false));
            return footViewHolder;
        }

        return itemPresenter.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int finalPos) {
        // The presenter is reached through a weak reference, both here and in the click listener
        // below.
        final WeakReference<ItemPresenter<ListItem>> weakReference = new WeakReference<>(itemPresenter);
        if (holder instanceof ItemViewHolder) {
            if (weakReference.get() != null) {
                weakReference.get().update((ItemViewHolder) holder, items.get(finalPos));
            }
        } else {
            // Binding the footer shows the spinner while more pages are expected, and the end
            // message otherwise.
            if (hasMoreData) {
                loadingUI();
            } else {
                noMoreDataUI();
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds check means a click on the footer, whose position equals
                // items.size(), never reaches onItemClick.
                if (weakReference.get() != null && finalPos < items.size()) {
                    weakReference.get().onItemClick(v, finalPos, items.get(finalPos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list reports zero rows, so no footer appears before the first data arrives.
        if (this.items == null || this.items.size() == 0) {
            return 0;
        } else {
            return this.items.size() + 1;
        }
    }

    public void reload() {
        initDataSync();
    }

    /**
     * Cancels any pending first-page load. It then fetches the first page under dataChangeLock,
     * and replaces the list and notifies the adapter on the main thread.
     */
    private void initDataSync() {
        if (initDispose != null) {
            initDispose.dispose();
        }
        initDispose = Observable.create(new ObservableOnSubscribe<List<ListItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ListItem>> oe) throws Exception {
                // The size is read before the lock and compared after it. If another load changed
                // the list in between, the current list is emitted instead of fetching again.
                int size = items.size();
                dataChangeLock.lock();
                try {
                    if (size != items.size()) {
                        oe.onNext(items);
                        return;
                    }

                    ListDataProvider.DataResult dataResult = provider.getData(limit);
                    List<ListItem> itemList = null;
                    if (dataResult != null) {
                        itemList = dataResult.getList();
                        // The fetched page replaces the whole list on the main thread. A result
                        // whose list is null leaves the list empty.
                        List<ListItem> newItems = new ArrayList<>();
                        if (itemList != null) {
                            newItems.addAll(itemList);
                        }
                        oe.onNext(newItems);
                        return;
                    } else {
                        // A null result re-emits the current list, so the loading indicator still
                        // stops.
                        oe.onNext(items);
                        return;
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                } finally {
                    dataChangeLock.unlock();
                }
                // Reached only when the provider threw, because every other path returns inside
                // the try. The current list is emitted so the subscriber still runs.
                if (items != null) {
                    oe.onNext(items);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ListItem>>() {
            @Override
            public void accept(List<ListItem> listItems) throws Exception {
                if (notifyLoadingUI != null) {
                    notifyLoadingUI.stopLoading();
                }
                items = listItems;
                // Paging continues only after a full page. With limit 12, a page of 12 keeps
                // hasMoreData true, while 11 or 0 sets it false.
                setHasMoreData(listItems.size() > 0 && listItems.size() >= limit);
                notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (notifyLoadingUI != null) {
                    notifyLoadingUI.stopLoading();
                }
                LogUtil.e(throwable);
                MobclickAgent.reportError(UtilBase.getAppContext(), throwable);
            }
        });
    }

    /**
     * Fetches the page that follows the current items on an io thread and appends it on the main
     * thread.
     */
    private void loadMoreSync() {
        if (loadMoreDispose != null) {
            loadMoreDispose.dispose();
        }
        // The list size when the request starts. A result is appended only if the size is
        // unchanged when it arrives, so a page computed before a reload is dropped.
        final int requestedSize = items.size();
        loadMoreDispose = Observable.create(new ObservableOnSubscribe<List<ListItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ListItem>> oe) throws Exception {
                int size = items.size();
                dataChangeLock.lock();
                int savedItemSize = 0;
                List<ListItem> itemList = null;
                try {
                    savedItemSize = items.size();
                    if (savedItemSize == size) {
                        // Passes savedItemSize - 1, the index of the last held item (11 when 12
                        // items are held), together with limit.
                        ListDataProvider.DataResult dataResult = provider.loadMore(0, savedItemSize - 1, limit, null);
                        if (dataResult != null) {
                            itemList = dataResult.getList();
                        } else {
                            oe.onNext(new ArrayList<ListItem>());
                        }
                    } else {
                        // The list changed size between the first read and taking the lock, so an
                        // empty page is emitted instead of fetching.
                        oe.onNext(new ArrayList<ListItem>());
                        return;
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                    MobclickAgent.reportError(UtilBase.getAppContext(), e);
                } finally {
                    dataChangeLock.unlock();
                }
                // Emits the fetched items, whose count decides hasMoreData on the main thread.
                oe.onNext(itemList != null ? itemList : new ArrayList<ListItem>());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ListItem>>() {
            @Override
            public void accept(List<ListItem> fetched) throws Exception {
                // Disposing here makes isDisposed true, which lets the scroll listener start the
                // next load.
                loadMoreDispose.dispose();
                if (fetched.size() > 0 && requestedSize == items.size()) {
                    addAll(fetched);
                }
                int itemSize = fetched.size();
                // The same full-page rule as the first load: a short or empty page ends paging.
                // notifyDataSetChanged rebinds the footer so it shows the end message.
                setHasMoreData(itemSize > 0 && itemSize >= limit);
                notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtil.e(throwable);
            }
        });
    }

    private void addAll(List<ListItem> list) {
        items.addAll(list);
    }

    /**
     * Must be called once with the list view. It pauses Glide during scrolls and triggers page
     * loads.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading is paused while the list is dragged or settling, and resumed when
                // it goes idle.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                        || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    sIsScrolling = true;
                    Glide.with(recyclerView.getContext()).pauseRequests();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (sIsScrolling) {
                        Glide.with(recyclerView.getContext()).resumeRequests();
                    }
                    sIsScrolling = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int lastVisibleItem;
                // Finds the last visible adapter position. For a staggered grid it takes the
                // largest across all spans, and any other layout manager is treated as a
                // LinearLayoutManager.
                if (layoutManager instanceof GridLayoutManager) {
                    lastVisibleItem = ((GridLayoutManager) layoutManager)
                            .findLastVisibleItemPosition();

                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                    int columnCount = staggeredGridLayoutManager.getSpanCount();
                    int[] into = new int[columnCount];
                    staggeredGridLayoutManager.findLastVisibleItemPositions(into);
                    lastVisibleItem = findMax(into);
                } else {
                    lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                }

                // A load starts when the footer is visible, more data is expected, the list
                // already holds more rows than one page, and no load is running. For example, with
                // limit 12 and 12 items, getItemCount is 13, which is greater than 12, so loading
                // goes ahead.
                if (lastVisibleItem + 1 == getItemCount()) {
                    if (hasMoreData && limit < getItemCount()
                            && (loadMoreDispose == null || loadMoreDispose.isDisposed())) {
                        loadMoreSync();
                    }
                }
            }
        });
    }

    /**
     * Returns the largest position among the spans; the array needs at least one entry.
     */
    private int findMax(int[] into) {
        int max = into[0];
        for (int val : into) {
            if (val > max) {
                max = val;
            }
        }
        return max;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    /**
     * Holds the spinner and message views of the footer layout.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView textView;

        private FootViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(com.quamevan.player.base.R.id.progressBar);
            textView = (TextView) itemView.findViewById(com.quamevan.player.base.R.id.load_more_msg);
        }
    }

    private void loadingUI() {
        if (footViewHolder != null) {
            footViewHolder.progressBar.setVisibility(View.VISIBLE);
            footViewHolder.textView.setText(TextUtil.getString(com.quamevan.player.discovery.R.string.loading));
        }
    }

    private void noMoreDataUI() {
        if (footViewHolder != null) {
            footViewHolder.progressBar.setVisibility(View.GONE);
            footViewHolder.textView.setText(TextUtil.getString(com.quamevan.player.base.R.string.to_the_end));
        }
    }

    /**
     * Gives the grid span count by adapter position: position 2 takes 1 span and every other
     * position, including position 4, takes 3.
     */
    @Override
    public int getSpanSize(int position) {
        switch (position) {
            case 1:
                return 3;
            case 2:
                return 1;
            case 3:
                return 3;
            case TYPE_FOOTER:
                return 3;
            default:
                return 3;
        }
    }
}

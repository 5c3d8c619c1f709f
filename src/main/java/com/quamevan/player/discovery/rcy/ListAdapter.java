/*
 * Loads each page off the main thread and applies it on the main thread in onLoaded. onLoaded
 * replaces or appends the rows, swaps the skeleton adapter for the real one, informs the listener,
 * refreshes the cache, and rebinds the WrapAdapter's header and footer. The loading and hasMore
 * fields gate loadMore, and page counts the pages appended since the last reload. The disposables
 * cancel a load that has not yet finished. enableHeaderFooter and showListSkeleton must be called
 * before reload so that their adapters are in place when rows arrive.
 */
package com.quamevan.player.discovery.rcy;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.discovery.rcy.wrap.WrapAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Rows of one RecyclerView, loaded page by page from a ListDataProvider on the io scheduler and
 * shown through an ItemPresenter. Without enableHeaderFooter the page size is -1: the first page
 * is the whole list.
 */
@SuppressWarnings("unchecked")
public class ListAdapter<T extends ListItem, K> extends RecyclerView.Adapter<ItemViewHolder> {
    private ListDataProvider provider;
    private ItemPresenter presenter;
    private final List<ListItem> items = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private int limit = -1;
    /**
     * Number of pages appended after the first one; reload resets it to 0.
     */
    private int page;
    private boolean hasMore;
    private boolean loading;
    private boolean cacheEnable;
    private ListLoadStateListener listLoadStateListener;
    private WrapAdapter wrapAdapter;
    /**
     * Set by showListSkeleton and cleared once the first page has replaced the skeleton.
     */
    private RecyclerView skeletonList;

    public ListAdapter(ListDataProvider<T, K> provider, ItemPresenter<T> presenter) {
        this.provider = provider;
        this.presenter = presenter;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return presenter.createViewHolder(parent, viewType);
    }

    /**
     * The row's click goes to the presenter's onItemClick; a presenter that sets its own listener
     * in update replaces it.
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final ListItem item = items.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time, so inserts and removals since binding are
                // reflected; a removed item gives -1.
                presenter.onItemClick(v, items.indexOf(item), item);
            }
        });
        presenter.update(holder, item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    public ListItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Pages of limit rows; with a header or footer the list shows this adapter through a
     * WrapAdapter, whose footer asks for the next page.
     */
    public void enableHeaderFooter(RecyclerView rcy, boolean header, boolean footer, int limit, boolean showNoMore) {
        this.limit = limit;
        wrapAdapter = header || footer ? new WrapAdapter(this, header, footer, showNoMore) : null;
        // With neither a header nor a footer, the list shows this adapter directly and no
        // WrapAdapter exists.
        rcy.setAdapter(wrapAdapter != null ? wrapAdapter : this);
    }

    /**
     * Until the first page arrives the list shows rows of the skeleton layout.
     */
    public void showListSkeleton(RecyclerView rcy, final int layoutId, RecyclerView.LayoutManager layoutManager) {
        skeletonList = rcy;
        rcy.setLayoutManager(layoutManager);
        rcy.setAdapter(new RecyclerView.Adapter<ItemViewHolder>() {
            @Override
            public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false), null);
            }

            @Override
            public void onBindViewHolder(ItemViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // A fixed eight placeholder rows, none of them bound to data.
                return 8;
            }
        });
    }

    public void reload() {
        page = 0;
        load(true);
    }

    public void refresh() {
        reload();
    }

    /**
     * Asks for the page after the rows shown, unless one is on its way or the last page was short.
     */
    public void loadMore() {
        if (!loading && hasMore) {
            load(false);
        }
    }

    private void load(final boolean first) {
        // A new load drops any pending one, so a reload discards a loadMore in flight, and that
        // result never arrives.
        disposeAll();
        loading = true;
        // The last row's data goes to the provider with the next-page request.
        final ListItem last = first || items.isEmpty() ? null : items.get(items.size() - 1);
        // With limit 20 and page 0, the next request is page 1 starting at offset 20.
        final int start = first ? 0 : (page + 1) * limit;
        if (wrapAdapter != null) {
            // Lets the header or footer show progress now that loading is true.
            wrapAdapter.notifyStateChanged();
        }
        disposables.add(Observable.fromCallable(new Callable<List<ListItem>>() {
            @Override
            public List<ListItem> call() throws Exception {
                ListDataProvider.DataResult result = first ? provider.getData(limit)
                        : provider.loadMore(page + 1, start, limit, last == null ? null : last.getItemData());
                List<ListItem> list = result == null ? null : result.getList();
                // A null result or a null list counts as an empty page.
                return list == null ? new ArrayList<ListItem>() : list;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ListItem>>() {
            @Override
            public void accept(List<ListItem> list) throws Exception {
                onLoaded(first, list);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failure is treated as an empty page: hasMore turns false, so the footer stops
                // asking; on a first load the rows are emptied.
                onLoaded(first, new ArrayList<ListItem>());
            }
        }));
    }

    private void onLoaded(boolean first, List<ListItem> list) {
        loading = false;
        // With limit 20, a page of 20 rows means more may follow and 13 means the end; with limit
        // -1 there is never more.
        hasMore = limit > 0 && list.size() >= limit;
        if (first) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
            if (skeletonList != null) {
                // Puts the real adapter, or the WrapAdapter, on the RecyclerView that showed the
                // skeleton; this happens only once.
                skeletonList.setAdapter(wrapAdapter != null ? wrapAdapter : this);
                skeletonList = null;
            }
            if (listLoadStateListener != null) {
                // The listener receives a copy of the rows.
                listLoadStateListener.onDataInitialized(new ArrayList<Object>(items));
            }
        } else {
            // The page count advances only when a later-page result arrives, even an empty one.
            page++;
            items.addAll(list);
            // The appended range starts at the old size, e.g. 20 rows plus 13 inserts positions 20
            // to 32.
            notifyItemRangeInserted(items.size() - list.size(), list.size());
        }
        if (cacheEnable) {
            // After every load the provider receives a copy of all the rows.
            provider.setListCache(new ArrayList<>(items));
        }
        if (wrapAdapter != null) {
            wrapAdapter.notifyStateChanged();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void disposeAll() {
        disposables.clear();
    }

    public void setCacheEnable(boolean cacheEnable) {
        this.cacheEnable = cacheEnable;
    }

    /**
     * Shows the rows the provider kept from its last load, without loading.
     */
    public void loadCache(ListDataProvider provider, ItemPresenter presenter) {
        this.provider = provider;
        this.presenter = presenter;
        items.clear();
        // page, hasMore and loading are left unchanged.
        items.addAll(provider.getListCache());
        notifyDataSetChanged();
    }

    public void setListLoadStateListener(ListLoadStateListener listLoadStateListener) {
        this.listLoadStateListener = listLoadStateListener;
    }

    public ListItem getNextItem(ListItem item) {
        // An item not in the list gives index -1 + 1, so the first row is returned; the last row
        // gives null.
        return getItem(items.indexOf(item) + 1);
    }

    public void remove(ListItem item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Removes the count rows that follow after.
     */
    public void remove(ListItem after, int count) {
        // If after is not in the list, from is 0 and nothing is removed; count is cut off at the
        // end of the list.
        int from = items.indexOf(after) + 1;
        int to = Math.min(from + count, items.size());
        if (from > 0 && to > from) {
            items.subList(from, to).clear();
            notifyItemRangeRemoved(from, to - from);
        }
    }

    public void insertItems(List<ListItem> list, ListItem after) {
        // If after is not in the list, the rows are inserted at the top.
        int index = items.indexOf(after) + 1;
        items.addAll(index, list);
        notifyItemRangeInserted(index, list.size());
    }

    public void updateItem(ListItem item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            // Rebinds the row of that same object after its data has changed.
            notifyItemChanged(index);
        }
    }
}

/*
 * Feeds album-detail rows to a RecyclerView grid. The constructor starts a background load from
 * the data provider, and the main thread swaps the result into the row list. The presenter then
 * builds, binds and handles clicks on rows by view type. Every adapter callback reads the row
 * list, which is written only on the main thread, and the lock keeps provider loads from
 * overlapping. Span sizes let description and title rows fill a grid row that holds several video
 * cells.
 */
package com.quamevan.player.discovery.presenter.albumdetails;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.discovery.AlbumDetailFragment;
import com.quamevan.player.discovery.rcy.ItemPresenter;
import com.quamevan.player.discovery.rcy.ItemViewHolder;
import com.quamevan.player.discovery.rcy.ListDataProvider;
import com.quamevan.player.discovery.rcy.ListItem;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AlbumDetailAdapter extends RecyclerView.Adapter<ItemViewHolder> implements AlbumDetailFragment.SpanSizeLookupInterFace {
    /**
     * Subscription handles; initData disposes any that are set before starting a new load, so a
     * stale result is dropped.
     */
    private Disposable addDisposable, initDispose;
    private ItemPresenter<ListItem> presenter;
    private List<ListItem> items = new ArrayList<>();
    private ListDataProvider<ListItem, Object> provider;
    /**
     * Held around each provider.getData(0) call so two loads never query the provider at the same
     * time.
     */
    private Lock dataChangeLock = new ReentrantLock();

    public AlbumDetailAdapter(ItemPresenter<ListItem> presenter, ListDataProvider<ListItem, Object> provider) {
        this.presenter = presenter;
        this.provider = provider;
        initData();
    }

    /**
     * Loads page 0 on an io thread and delivers it on the main thread. Exceptions inside the load
     * are logged and leave the rows unchanged.
     */
    private void initData() {
        if (addDisposable != null) {
            addDisposable.dispose();
        }
        if (initDispose != null) {
        initDispose.dispose();
        }
        initDispose = Observable.create(new ObservableOnSubscribe<List<ListItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ListItem>> emitter) throws Exception {
                dataChangeLock.lock();
                try {
                    // Filled here and put in place of items on the main thread, which reads them.
                    List<ListItem> loaded = new ArrayList<>();
                    ListDataProvider.DataResult<ListItem> dataResult = provider.getData(0);
                    // A null result still emits an empty list, so the refresh below runs. A result
                    // whose list is null emits nothing, so no refresh happens.
                    if( dataResult != null) {
                        List<ListItem> listItems = dataResult.getList();
                        if(listItems != null) {
                            loaded.addAll(listItems);
                            emitter.onNext(loaded);
                        }
                    }
                    else{
                        emitter.onNext(loaded);
                    }
                } catch (Exception e) {
                    // A provider failure ends the load after logging, so the error consumer below
                    // is not reached for it.
                    LogUtil.e(e);
                }
                finally {
                    dataChangeLock.unlock();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ListItem>>() {
                    @Override
                    public void accept(List<ListItem> albumDetailVideos) throws Exception {
                        // Runs on the main thread. The count may change (0 before the first
                        // load), so the whole list is redrawn.
                        items.clear();
                        items.addAll(albumDetailVideos);
                        notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable);
                    }
                });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return presenter.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // The position comes from the RecyclerView and indexes items directly, so items must
        // change only on the main thread and be followed by a notify call.
        ListItem item = items.get(position);
        presenter.update(holder, item);
        if (item.getViewType() == 2) {//视频项
            // Only video rows get a listener. Holders are reused only within one view type, so a
            // holder bound here never later shows another row kind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind, so the
                    // clicked row is the one shown now even after items move.
                    presenter.onItemClick(v, holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public int getSpanSize(int position) {
        ListItem item = items.get(position);
        // A null item counts as type 0, which, like any unknown type, falls to the default of 3
        // spans.
        int viewType = item != null ? item.getViewType() : 0;
        int spanCount = 3;
        // Example: rows [description, title, video, video, video] give spans 3, 3, 1, 1, 1, so
        // three video cells share the width one title takes.
        switch (viewType) {
            case 1://description
            case 3://list title
                spanCount = 3;
                break;
            case 2://video
                spanCount = 1;
                break;
        }
        return spanCount;
    }
}

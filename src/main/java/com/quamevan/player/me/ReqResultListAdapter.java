/*
 * Lists request results and lets the user open one for playback. initData runs the caller's
 * InitDataInterface on an io thread and replaces the items on the main thread. Tapping a row
 * clears the preference or favorite record that matches its source, removes the row, posts an
 * UpdateInfoEvent and a sticky PlayVideoEvent, and then starts the play activity from the
 * application context.
 */
package com.quamevan.player.me;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.base.R;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.States;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.paly.PlayVideoEvent;
import com.altevia.player.db.film.ReqResultItem;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public class ReqResultListAdapter extends RecyclerView.Adapter<ItemReqResViewHolder> {
    private List<ReqResultItem> items = new ArrayList<>();
    /**
     * Held while a background load runs the loader.
     */
    private ReentrantLock dataChangeLock = new ReentrantLock();
    private Context context;
    private InitDataInterface initDataInterface;
    private Disposable initDispose;

    /**
     * Supplied by the caller and called on an io thread, so it must not touch views.
     */
    public interface InitDataInterface {
        List<ReqResultItem> initData();
    }

    public ReqResultListAdapter(Context context, InitDataInterface initDataInterface) {
        this.context = context;
        this.initDataInterface = initDataInterface;
    }


    /**
     * Cancels any load in flight, runs the loader on an io thread, and replaces items and notifies
     * on the main thread. A null list clears items. A loader exception is logged and
     * nothing is emitted.
     */
    public void initData() {
        if (initDispose != null && !initDispose.isDisposed()) {
            initDispose.dispose();
        }

        initDispose = Observable.create(new ObservableOnSubscribe<List<ReqResultItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ReqResultItem>> e) throws Exception {
                // The lock stops two loader calls from overlapping, for example when initData is
                // called again while an earlier load is still inside the loader.
                dataChangeLock.lock();
                try {
                    List<ReqResultItem> list = initDataInterface.initData();
                    // The subscriber replaces items on the main thread and notifies.
                    e.onNext(list != null ? list : new ArrayList<ReqResultItem>());
                } catch (Exception error) {
                    LogUtil.e(error);
                } finally {
                    dataChangeLock.unlock();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ReqResultItem>>() {
                    @Override
                    public void accept(List<ReqResultItem> results) throws Exception {
                        // The list is replaced in place, not swapped, so items stays the same
                        // object.
                        items.clear();
                        items.addAll(results);
                        notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable);
                    }
                });
    }

    public void clearAll() {
        items.clear();
        notifyDataSetChanged();
    }

    public void deleteItem(int pos) {
        // An out-of-range pos removes nothing, but the full redraw still happens.
        if (items.size() > pos) {
            items.remove(pos);
        }
        notifyDataSetChanged();
    }

    @Override
    public ItemReqResViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_req_result, parent, false);
        return (new ItemReqResViewHolder(itemView));
    }

    @Override
    public void onBindViewHolder(ItemReqResViewHolder holder, int pos) {
        // These values are captured at bind time and used by the click listener, so a click acts
        // on the item that was at pos when the row was bound.
        String filmId = items.get(pos).getFilmId();
        Long indexId = items.get(pos).getPlayStageIndex();
        String source = items.get(pos).getSource();
        String filmName = items.get(pos).getFilmName();
        Long channelId = items.get(pos).getChannelId();
        holder.itemName.setText(filmName);
        holder.itemSource.setText(source);
        // Channel id 1 shows a fixed label instead of the stage name.
        holder.itemUpdateStage.setText(channelId == 1 ? "已更新" : items.get(pos).getnStageIndexName());
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (source != null) {
                    // A favorite with channel id above 1 updates its favorite record with the
                    // stage index. The two fixed request labels remove their preference key
                    // instead, so the title or film can be reported again; for example, a "求片" row
                    // removes filmName from the file that ReqResourceDialog checks.
                    if (source.equals(TextUtil.getString(R.string.favorite)) && channelId > 1) {
                        FilmUpdateInfoProvider.updateFavResult(context, filmId, items.get(pos).getStageIndex());
                    } else if (source.equals("求片")) {
                        SharedPreferencesUtil.instance("sharedpsearchwords").removeKey(context, filmName);
                    } else if (source.equals("催更")) {
                        SharedPreferencesUtil.instance(States.spFileNameForUrgeUpdate).removeKey(context, filmId);
                    }
                }
                // deleteItem calls notifyDataSetChanged, which rebinds every row, so the positions
                // captured by the other rows' listeners are refreshed.
                deleteItem(pos);
                EventBus.getDefault().post(new UpdateInfoEvent());
                // Posted sticky so the play activity started next still receives it after it
                // registers.
                EventBus.getDefault().postSticky(new PlayVideoEvent(false, indexId, filmId));
                Intent intent = new Intent(UtilBase.getAppContext(), UtilBase.getPlayActivityClass());
                // Needed because the activity is started from the application context, not an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//从Application Context启动Activity需要此标志
                UtilBase.getAppContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}

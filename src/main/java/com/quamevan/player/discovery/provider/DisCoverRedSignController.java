/*
 * Decides whether the discover badge is visible. initIconSign reads, on an io thread, the names of
 * the albums the database returns for getAlbumsNeedOpen with 1, and stores them in the static
 * albumNames. It then sets the badge on the main thread, showing it if any of those albums is not
 * reported opened by AlbumUtil. resInitIconSign removes one album name and recomputes the answer
 * synchronously from the shared list. The context and badge are held through weak references, so
 * the background work does not keep them alive.
 */
package com.quamevan.player.discovery.provider;

import android.content.Context;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.widget.badger.BadgerImageView;
import com.altevia.player.db.film.DBFilmManager;
import com.altevia.player.db.film.bean.DiscoverAlbum;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DisCoverRedSignController {
    /**
     * Shared by all callers: initIconSign replaces the whole list and deleteAlbum removes from it.
     * CopyOnWriteArrayList lets one thread iterate while another changes the list.
     */
    public static volatile List<String> albumNames = new CopyOnWriteArrayList<>();

    public static void initIconSign(Context context, BadgerImageView discoverBadge) {
        final WeakReference<Context> contextWeakReference = new WeakReference<>(context);
        final WeakReference<BadgerImageView> BadgerImageViewWeakReference = new WeakReference<>(discoverBadge);

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // If the context has been collected, nothing is emitted and the badge is left as
                // it is.
                if (contextWeakReference.get() == null) {
                    return;
                }
                albumNames = new CopyOnWriteArrayList<>(getAlbumNeedOpen(contextWeakReference.get()));
                e.onNext(ShowSign(albumNames));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean show) throws Exception {
                        // The badge view may be gone by the time the result reaches the main
                        // thread; in that case the result is dropped.
                        if (BadgerImageViewWeakReference.get() == null) {
                            return;
                        }
                        BadgerImageViewWeakReference.get().setBadgerVisibility(show);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable);
                    }
                });
    }

    /**
     * True if at least one listed album is not opened. An empty list gives false.
     */
    private static Boolean ShowSign(List<String> albumNames) {
        Boolean isShowSign = false;
        if (albumNames.size() > 0) {
            for (String albumsName : albumNames) {
                if(!AlbumUtil.Companion.hasAlbumOpened(albumsName)) {
                    isShowSign = true;
                }
            }
        }
        return isShowSign;
    }

    private static List<String> getAlbumNeedOpen(Context context) {
        List<String> albumNames = new ArrayList<>();
        List<DiscoverAlbum> needOpenAlbums = DBFilmManager.getAlbumsNeedOpen(context, 1);
        // A null or empty query result yields an empty name list, which hides the badge.
        if (needOpenAlbums == null || needOpenAlbums.size() <= 0) {
            return albumNames;
        }
        for (DiscoverAlbum item : needOpenAlbums) {
            albumNames.add(item.getSname());
        }
        return albumNames;
    }

    /**
     * For example, with names a and b, calling this with b removes b and returns true only if a is
     * still unopened.
     */
    public static Boolean resInitIconSign(String openAlbum) {
        deleteAlbum(openAlbum);
        return ShowSign(albumNames);
    }

    public static void deleteAlbum(String openAlbum) {
        // Removes only the first matching entry.
        if (albumNames.size() > 0 && albumNames.contains(openAlbum)) {
            albumNames.remove(openAlbum);
        }
    }
}

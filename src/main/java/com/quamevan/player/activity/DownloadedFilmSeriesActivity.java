/*
 * Portrait-only screen that lists the downloaded episodes of a series through
 * DownloadedFilmSeriesFragment. While alive, it subscribes to DownloadFilmSeriesEvent on the main
 * thread. A message of type 1081 carries a FilmInfo and triggers showDownloadMore, which opens
 * VideoCacheFragment for that film together with the cached screenshot. A second overload takes
 * only a film id: it loads the FilmInfo from the database on an io thread with RxJava and then
 * opens the same view on the main thread, or shows a failure toast.
 */
package com.quamevan.player.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.quamevan.player.R;
import com.quamevan.player.common.BitmapUtil;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.download.DownloadFilmSeriesEvent;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.download.DownloadedFilmSeriesFragment;
import com.quamevan.player.play.VideoCacheFragment;
import com.altevia.player.db.film.FilmDBUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadedFilmSeriesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested before the layout is set. onConfigurationChanged also reverts any
        // switch to landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_downloaded_film_series);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it.
        if (savedInstanceState == null) {
            DownloadedFilmSeriesFragment downloadedFilmSeriesFragment = new DownloadedFilmSeriesFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_download_film_series, downloadedFilmSeriesFragment, "")
                    .commit();
        }

        // The guard matters because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThreadEvent(DownloadFilmSeriesEvent downloadFilmSeriesEvent) {
        // Other message types are ignored. The data is cast without a check, so a type 1081 event
        // must carry a FilmInfo, or a ClassCastException is thrown.
        if (downloadFilmSeriesEvent.mMsgType == 1081) {
            FilmDBUtil.FilmInfo filmInfo = (FilmDBUtil.FilmInfo) downloadFilmSeriesEvent.mMsgData;
            showDownloadMore(filmInfo);
        }
    }

    /**
     * Opens the cache view from an already loaded FilmInfo, passing true as the flag and the
     * film's own id. A null FilmInfo only shows the query-failed toast.
     */
    protected void showDownloadMore(FilmDBUtil.FilmInfo filmInfo) {
        if (filmInfo != null) {
            LogUtil.e("DownloadedFilmSeriesActivity->showDownloadMore:start...");
            LogUtil.e("DownloadedFilmSeriesActivity->showDownloadMore:snapShotStatusBar ...");
            VideoCacheFragment.show(getBaseContext(), filmInfo.source, null, true
                    , filmInfo.getFilmId(), filmInfo, BitmapUtil.getCachedScreenShot());
            LogUtil.e("DownloadedFilmSeriesActivity->showDownloadMore:VideoCacheFragment okay ...");
        } else {
            ToastUtils.show(R.string.download_more_queryfailed);
        }
    }

    protected void showDownloadMore(String strFilmId) {
        // A null or empty id shows a toast and skips the query entirely.
        if (strFilmId != null && strFilmId.length() > 0) {
            Observable.create(new ObservableOnSubscribe<FilmDBUtil.FilmInfo>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<FilmDBUtil.FilmInfo> e) throws Exception {
                    // Limit map of six keys, each mapped to true, passed to getVideoInfo along
                    // with the film id.
                    Map<String, Boolean> limit = new HashMap<String, Boolean>();
                    limit.put("detail", true);
                    limit.put("source", true);
                    limit.put("url", true);
                    limit.put("source_flag", true);
                    limit.put("stage_count", true);
                    limit.put("film_id", true);

                    // Emits one item on the io thread. An exception thrown here reaches the error
                    // consumer below, which shows the same failure toast.
                    e.onNext(FilmDBUtil.getVideoInfo(DownloadedFilmSeriesActivity.this.getBaseContext(), strFilmId, limit, null));
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Consumer<FilmDBUtil.FilmInfo>() {
                                @Override
                                public void accept(FilmDBUtil.FilmInfo curFilmInfo) throws Exception {
                                    if (curFilmInfo != null) {
                                        // Unlike the FilmInfo overload, this path passes false as
                                        // the flag and uses the requested id rather than the one
                                        // stored in the FilmInfo.
                                        VideoCacheFragment.show(DownloadedFilmSeriesActivity.this.getBaseContext(), curFilmInfo.source, null, false
                                                , strFilmId, curFilmInfo, BitmapUtil.getCachedScreenShot());
                                    } else {
                                        ToastUtils.show(R.string.download_more_queryfailed);
                                    }
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable e) throws Exception {
                                    ToastUtils.show(R.string.download_more_queryfailed);

                                }
                            }
                    );
        } else {
            ToastUtils.show(R.string.download_more_filmid_null);
        }
    }
}

/*
 * Static helpers that drive two pieces of player UI from events. initPromptPlayHistoryView shows a
 * prompt built from a PlayHistoryDB payload and wires its click to rePlayHis. After ten seconds it
 * posts a sticky HidePromptPlayHisEvent. rePlayHis asks on a background thread whether
 * getFilmSourceCount is positive, then on the main thread either starts the play activity or shows
 * a toast, using IsVideo to decide whether the stored local path is kept. initUpdateProgressTv
 * updates the update banner from AutoUpdateEvent message types.
 */
package com.quamevan.player.utils;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.autoupdate.mgr.AutoUpdateEvent;
import com.quamevan.player.base.R;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.paly.download_base.PlayHistoryDB;
import com.lidroid.xutils.exception.HttpException;
import com.altevia.player.db.film.FilmDBUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class FrameLayerManager {

    //进入播放页面，显示上一次的播放进度历史
    public static void initPromptPlayHistoryView(RelativeLayout rlPromptHis, Context context, DownloadTaskEvent event, RelativeLayout ll, TextView tv) {
        // Any payload that is not a PlayHistoryDB, null included, just hides ll and schedules no
        // timer.
        if (event.mMsgData != null && event.mMsgData instanceof PlayHistoryDB) {
            final PlayHistoryDB moveInfo = (PlayHistoryDB) event.mMsgData;
            String name= moveInfo.mHistoryBase.mName;
            // Produces the continue_to_watch string followed by the entry's name and "?", e.g. a
            // name of "Film A" ends the text with "Film A?".
            StringBuffer sb= new StringBuffer(TextUtil.getString(R.string.continue_to_watch)).append(name).append("?");
            ll.setVisibility(View.VISIBLE);
            tv.setText(sb);
            rlPromptHis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rePlayHis(context, moveInfo);
                }
            });
            // Each call makes its own Timer. The task runs on the Timer's thread, not the main
            // thread, and posts a sticky event so a subscriber that registers later still gets it.
            // It then cancels the Timer so that thread ends.
            final Timer timer = new Timer();//实例化Timer类
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    EventBus.getDefault().postSticky(new HidePromptPlayHisEvent(true));
                    timer.cancel();
                }
            }, 10*1000);
        } else {
            ll.setVisibility(View.GONE);

        }
    }
    /**
     * The offline check runs on the io scheduler and its result is handled on the main thread. A
     * positive getFilmSourceCount result starts playback; otherwise a toast is shown.
     */
    private static void rePlayHis( final Context context, final PlayHistoryDB moveInfo){
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                String mFilmId = moveInfo.mHistoryBase.mFilmId;
                // A null context falls back to the application context for this query only; the
                // later activity start still uses the original context.
                Context cxt = context!= null ? context : UtilBase.getAppContext();
                int ret = FilmDBUtil.getFilmSourceCount(cxt, mFilmId);
                // Emits one value and never completes; an exception from the query goes to the
                // error consumer below.
                e.onNext(ret>0);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isOnline) throws Exception {
                        if(isOnline) {
                            long nFilmAutoId = moveInfo.mHistoryBase.mFilmAutoId;
                            long nStageId = moveInfo.mHistoryBase.mFilm_stage_id;
                            String sLocalPath = moveInfo.mHistoryBase.mLocal_path;
                            int nFlag = moveInfo.mHistoryBase.mGroupFlag;
                            // The stored path is kept only when its extension is one IsVideo
                            // accepts; otherwise PlayVideoEvent gets null as the local path.
                            if(sLocalPath!=null) {
                                String sExtName = FileUtils.getExtNameNoFile(sLocalPath);
                                if (!IsVideo(sExtName)) {
                                    sLocalPath = null;
                                }
                            }
                            PlayVideoEvent playEvent = new PlayVideoEvent(false, sLocalPath,
                                    nFilmAutoId, null, nStageId, null);
                            playEvent.setGroupFlag(nFlag);
                            UtilBase.startActivityWithStickyEvent(context, playEvent, UtilBase.getPlayActivityClass(), null, true);
                        } else {
                            ToastUtils.show(R.string.download_video_offline);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable);
                    }
                });
    }
    /**
     * Exact match ignoring case against a fixed list, so "MKV" is true while "mp3", or ".mp4" with
     * a dot, is false; sExt must be non-null.
     */
    public static boolean IsVideo(String sExt) {
        boolean  bRet = false;
        String arr[] = new String[]{
                "mp4", "rmvb", "mkv", "avi", "mov", "mpeg", "mpg",
                "wmv", "asf", "qt", "rm", "dat", "ra"};

        for(int i=0; i<arr.length; i++) {
            if(0==sExt.compareToIgnoreCase(arr[i])) {
                bRet = true;
                break;
            }
        }
        return bRet;
    }
    /**
     * Acts only when isOnResume is true; otherwise it just hides rlUpdateVersion if visible.
     * Message types 1809, 1810 and 1816 first swap rlUpdateProcess out for rlUpdateVersion, then
     * update tvUpdateProgress.
     */
    public static void initUpdateProgressTv(RelativeLayout rlUpdateProcess, final RelativeLayout rlUpdateVersion, TextView tvUpdateProgress, AutoUpdateEvent event, Boolean isOnResume) {
        if (isOnResume) {
            if (event.mMsgType == 1809 ||
                    event.mMsgType == 1810 ||
                    event.mMsgType == 1816) {
                if (rlUpdateProcess != null && rlUpdateProcess.getVisibility() == View.VISIBLE) {
                    rlUpdateProcess.setVisibility(View.GONE);
                }
                if (rlUpdateVersion != null && rlUpdateVersion.getVisibility() == View.GONE) {
                    rlUpdateVersion.setVisibility(View.VISIBLE);
                }
            }
            switch (event.mMsgType) {
                case 1809: {
                    // The 1809 payload must be an Integer percent for the updating_version format;
                    // any other payload type throws ClassCastException.
                    int progress = (int) event.mMsgData;
                    tvUpdateProgress.setText(String.format(TextUtil.getString(R.string.updating_version), progress));
                    break;
                }
                case 1816: {
                    HttpException e = (HttpException) event.mMsgData;
                    // A null HttpException leaves the text and banner as they are. Otherwise the
                    // message and exception code are joined, e.g. "Read timed out" and code 0 give
                    // "Read timed out(0)", and the banner hides 2 seconds later on the main
                    // thread.
                    if (e != null) {
                        tvUpdateProgress.setText(String.format(TextUtil.getString(R.string.downloadapp_downloadfailed), e.getMessage() + "(" + e.getExceptionCode() + ")"));
                        Observable.timer(2000, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        rlUpdateVersion.setVisibility(View.GONE);
                                    }
                                });
                    }

                    break;
                }
                case 1810: {
                    // The install text and the 2-second hide happen only if the banner is showing,
                    // which the swap above arranges when it was GONE.
                    if (rlUpdateVersion != null && rlUpdateVersion.getVisibility() == View.VISIBLE) {
                        tvUpdateProgress.setText(TextUtil.getString(R.string.being_installed));
                        Observable.timer(2000, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        rlUpdateVersion.setVisibility(View.GONE);
                                    }
                                });
                    }
                    break;
                }
            }
        } else {
            if (rlUpdateVersion != null && rlUpdateVersion.getVisibility() == View.VISIBLE) {
                rlUpdateVersion.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Posted sticky with true by the 10-second timer in initPromptPlayHistoryView.
     */
    public static class HidePromptPlayHisEvent {
        public boolean hidePrompt;

        public HidePromptPlayHisEvent(boolean hidePrompt) {
            this.hidePrompt = hidePrompt;
        }
    }
}

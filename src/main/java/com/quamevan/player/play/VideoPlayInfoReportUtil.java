/*
 * Static helpers that send play, failure and urge-update reports through VideoBaseInfoReportUtil
 * and build a favorites record from a play event. The report methods skip a null PlayVideoEvent,
 * except that reportUrgeUpdate shows a warning snackbar instead. reportUrgeUpdate checks a
 * preference file for an earlier urge for the film, sends a report only when there is none, and on
 * a reply containing "OK" stores the maximum index under the film id and posts a VideoStateEvent.
 */
package com.quamevan.player.play;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.SnackbarUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.download.MyFavoriteBase;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.utils.VideoBaseInfoReportUtil;
import com.altevia.player.db.film.bean.FilmMain;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用于统计平台流量
 */
public class VideoPlayInfoReportUtil {

    /**
     * Log tag used when the urge-update request fails.
     */
    private static final String TAG = "PLAYER_REPORT";

    public static void reportFailed(Context context, PlayVideoEvent pve, String mError, int code) {
        if (null == pve) return;
        VideoBaseInfoReportUtil.reportFailed(context, pve.getFilmMain(), pve.getFilmStage(), pve.getVideoName(), mError, code);
    }

    public static void reportUrgeUpdate(Context context_, PlayVideoEvent pve, final Long maxIndex, View contentView_, String shPFileName) {
        WeakReference<Context> contextRef = new WeakReference<>(context_);
        Context context = contextRef.get();
        // A missing maximum index, event or film main stops here with a warning, and no request is
        // sent.
        if (null == maxIndex || null == pve || null == pve.getFilmMain())
            SnackbarUtil.showLongSnackBar(contentView_, TextUtil.getString(R.string.failed_to_urge_due_miss_max), SnackbarUtil.Warning);
        else {
            // This check matches the one in the episode fragment's load, so an urge already
            // recorded for this film and index gives a warning and no new request.
            if (VideoBaseInfoReportUtil.shPContainsKey(shPFileName, pve.getFilmMain().getFilm_id())
                            && VideoBaseInfoReportUtil.shPContainsValueGreaterthanNow(shPFileName, pve.getFilmMain().getFilm_id(), maxIndex)) {
                SnackbarUtil.showLongSnackBar(contentView_, TextUtil.getString(R.string.already_urge_update), SnackbarUtil.Warning);
            } else {
                WeakReference<View> contentViewRef = new WeakReference<>(contentView_);
                final View contentView = contentViewRef.get();
                final FilmMain fm = pve.getFilmMain();
                reportTj(context, pve, new VideoBaseInfoReportUtil.PlayExt() {
                    @Override
                    public Map<String, Object> toMap(VideoBaseInfoReportUtil.TjEvent type) {
                        // A TreeMap keeps the keys sorted. The keyword joins the film name and the
                        // maximum index; with a maximum of 12 it ends with "目前总集数:12".
                        Map<String, Object> map = new TreeMap<>();
                        map.put("keyword", "催更:" + fm.getName() + ";  目前总集数:" + String.valueOf(maxIndex));
                        map.put("channel_id", fm.getChannel_id());
                        return map;
                    }

                    @NotNull
                    @Override
                    public String getReportPath() {
                        return "requrl";
                    }
                }, new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                        String body = response.body();
                        // Only a non-null body containing "OK" counts as success; the saved
                        // maximum index makes later checks report the film as already urged. Any
                        // other body does nothing.
                        if (body != null && body.contains("OK")) {
                            SharedPreferencesUtil.instance(shPFileName).saveData(UtilBase.getAppContext(), fm.getFilm_id(), maxIndex);
                            if (null != contentView)
                                SnackbarUtil.showLongSnackBar(contentView, TextUtil.getString(R.string.urge_update_success), SnackbarUtil.Warning);
                            EventBus.getDefault().post(new VideoPlayBaseFragment.VideoStateEvent(1, true, false));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                        // Failure logs the message, shows a snackbar when a view was given, and
                        // posts (1, false, true) so listeners can offer the urge action again.
                        LogUtil.e(TAG, t.getMessage());
                        if (null != contentView)
                            SnackbarUtil.showLongSnackBar(contentView, TextUtil.getString(R.string.urge_update_failure), SnackbarUtil.Warning);
                        EventBus.getDefault().post(new VideoPlayBaseFragment.VideoStateEvent(1, false, true));
                    }
                });
            }
        }
    }

    /**
     * 视频播放流量统计
     */
    public static void reportPlayCount(Context context, PlayVideoEvent pve, VideoBaseInfoReportUtil.PlayDurationExt playDurationExt) {
        // Needs both the event and the duration data; the report goes out with no callback and no
        // TjEvent.
        if (null == pve || null == playDurationExt) return;
        VideoBaseInfoReportUtil.reportTj(context, pve.getFilmMain(), pve.getFilmStage(), pve.getVideoName(), playDurationExt, null, null);
    }

    /**
     * 流量统计
     */
    private static void reportTj(Context context, PlayVideoEvent pve, VideoBaseInfoReportUtil.PlayExt playExt,
            @Nullable Callback<String> callback, @Nullable VideoBaseInfoReportUtil.TjEvent tjEvent) {
        // Forwards the event's film, stage and video name; a null event is skipped.
        if (null != pve)
            VideoBaseInfoReportUtil.reportTj(context, pve.getFilmMain(), pve.getFilmStage(), pve.getVideoName(), playExt, callback, tjEvent);
    }

    /**
     * 流量统计
     */
    private static void reportTj(Context context, PlayVideoEvent pve, VideoBaseInfoReportUtil.PlayExt playExt,
            @Nullable Callback<String> callback) {
        // Same as the overload above with no TjEvent.
        reportTj(context, pve, playExt, callback, null);
    }

    /**
     * Dereferences the event and its FilmMain directly, so both must be non-null; a space is
     * appended to the film name.
     */
    public static MyFavoriteBase getVideoFavoriteBase(PlayVideoEvent playVideoEvent) {
        MyFavoriteBase myFavoriteBase = new MyFavoriteBase();
        myFavoriteBase.mFilmAutoId = playVideoEvent.getRealFilmID();
        myFavoriteBase.mFilmId = playVideoEvent.getFilmMain().getFilm_id();
        myFavoriteBase.mName = playVideoEvent.getFilmMain().getName() + " ";
        // Prefers the loaded FilmStage's id and falls back to getFilmStageId, which may itself be
        // null.
        myFavoriteBase.mPlayStageId = playVideoEvent.getFilmStage() == null ? (playVideoEvent.getFilmStageId() == null ? null : playVideoEvent.getFilmStageId()) : playVideoEvent.getFilmStage().getId();
        myFavoriteBase.mFilmGroupFlag = playVideoEvent.getGroupFlag();
        myFavoriteBase.mInitUrl = playVideoEvent.getOriginUrl();
        myFavoriteBase.mImageUrl = playVideoEvent.getFilmMain().getImageurl();
        myFavoriteBase.mSource = playVideoEvent.getFilmMain().getSource();
        myFavoriteBase.mStatus = 1;
        return myFavoriteBase;
    }

}

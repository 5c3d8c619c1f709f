/*
 * Builds one combined list of film update entries from three places and caches it in a static
 * field shared by every instance. The entries come in this order: items derived from the
 * urge-update preference file, favorite results from MyFavoriteDBManager, and items derived from
 * the "sharedpsearchwords" preference file. getData reuses the cached list, while getNewData
 * rebuilds it from the sources. clearData walks the cached list and, depending on each entry's
 * source, writes the favorite stage back or removes the matching preference key.
 */
package com.quamevan.player.me;

import android.content.Context;

import com.quamevan.player.base.R;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.States;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.download.MyFavoriteDBManager;
import com.altevia.player.db.film.DBFilmManager;
import com.altevia.player.db.film.ReqResultItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilmUpdateInfoProvider {

    /**
     * Null until getData or getNewData first runs; clearData reads it but never resets it, so the
     * same list stays cached afterwards.
     */
    public static List<ReqResultItem> data;

    /**
     * Builds only on the first call. Later calls return the same list even if the underlying
     * sources have changed, until getNewData replaces it.
     */
    public List<ReqResultItem> getData(Context context) {
        if (data == null) {
            data = initData(context);
        }
        return data;
    }

    public static List<ReqResultItem> getNewData(Context context) {
        data = initData(context);
        return data;
    }

    /**
     * Null or empty sub-lists are skipped, so the result is never null but may be empty. This
     * method does not store its result in data; the callers do that.
     */
    public static List<ReqResultItem> initData(Context context) {
        List<ReqResultItem> urge;
        List<ReqResultItem> dataSources = new ArrayList<>();
        urge = getUrgeUpdateInfoList(context);
        List<ReqResultItem> fav = getFavUpdateInfoList(context);
        List<ReqResultItem> req = getReqUpdateInfoList(context);
        if (urge != null && urge.size() > 0) {
            dataSources.addAll(urge);
        }

        if (fav != null && fav.size() > 0) {
            dataSources.addAll(fav);
        }
        if (req != null && req.size() > 0) {
            dataSources.addAll(req);
        }
        return dataSources;

    }

    private static List<ReqResultItem> getUrgeUpdateInfoList(Context context) {
        // Every key-value pair in the urge-update preference file is handed to DBFilmManager,
        // which turns them into result items.
        Map<String, ?> data = SharedPreferencesUtil.instance(States.spFileNameForUrgeUpdate).getAll(context);
        return DBFilmManager.getUrgeUpdateItem(context, data);
    }

    private static List<ReqResultItem> getFavUpdateInfoList(Context context) {
        return MyFavoriteDBManager.getFavResult(context);
    }

    public static void updateFavResult(Context context, String filmId, Long newStageIndex) {
        MyFavoriteDBManager.updateFavResult(context, filmId ,newStageIndex);
    }

    private static List<ReqResultItem> getReqUpdateInfoList(Context context) {
        // Same approach as the urge list, but the entries are read from the "sharedpsearchwords"
        // preference file.
        Map<String, ?> data = SharedPreferencesUtil.instance("sharedpsearchwords").getAll(context);
        return DBFilmManager.getReqResult(context, data);
    }

    public static void clearData(Context context) {
        // Nothing is cleared if the list was never built or is empty, since only the cached
        // entries are processed.
        if (data == null || data.size() <= 0) {
            return;
        }
        for (ReqResultItem item : data) {
            // Entries without a source cannot be matched to any store, so they are skipped.
            if (item.getSource() == null) {
                continue;
            }
            // Favorites are updated only when the channel id is above 1, passing the entry's stage
            // index as the new stage index.
            if (item.getSource().equals(TextUtil.getString(R.string.favorite)) && item.getChannelId() > 1) {
                  updateFavResult(context, item.getFilmId(),item.getStageIndex());
            } else if (item.getSource().equals("求片")) {
                if (SharedPreferencesUtil.instance("sharedpsearchwords").isContainsKey(context, item.getFilmName())) {
                    SharedPreferencesUtil.instance("sharedpsearchwords").removeKey(context, item.getFilmName());
                }
            } else if(item.getSource().equals("催更")){
                // Entries with this source are keyed by film id in the urge-update file; the key
                // is removed only when it is present.
                if (SharedPreferencesUtil.instance(States.spFileNameForUrgeUpdate).isContainsKey(context, item.getFilmId())) {
                    SharedPreferencesUtil.instance(States.spFileNameForUrgeUpdate).removeKey(context, item.getFilmId());
                }
            }
        }
    }
}

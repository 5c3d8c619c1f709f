/*
 * Picks and orders a film's playback origins by the order list that PluginMidWareManager provides,
 * and holds the current origin list and a play id. Each method keys candidates by source name, so
 * among entries sharing a source only the last one is kept. Origins missing from the order list
 * are never returned by the lookups; getSortedOrigins keeps them but puts them last. When the
 * order list is null, the lookups return null and getSortedOrigins returns its input unchanged.
 */
package com.quamevan.player.play;

import android.support.annotation.Nullable;

import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OriginOperator {
    private int playId;
    private LinkedHashMap<String, FilmDBUtil.SourceInfo> cachedSortedSourceInfo;
    private List<FilmDBUtil.SourceInfo> _sourceInfoList;


    public OriginOperator() {
        cachedSortedSourceInfo = new LinkedHashMap<>();
        _sourceInfoList = new ArrayList<>();
    }

    public void setOrigins(List<FilmDBUtil.SourceInfo> sourceInfoList) {
        // Stores the list reference as given. InitOriginTask calls this from its worker thread.
        this._sourceInfoList = sourceInfoList;
    }

    public List<FilmDBUtil.SourceInfo> getSourceInfoList() {
        return _sourceInfoList;
    }


    @Nullable
    public FilmDBUtil.SourceInfo getNextOrigin(Set<String> triedOrigin, List<FilmDBUtil.SourceInfo> list) {
        Map<String, FilmDBUtil.SourceInfo> _tmpSourceInfo = new HashMap<>();
        Object[] originOrder = PluginMidWareManager.Companion.getOriginOrder();
        if (originOrder == null || list == null) {
            return null;
        }
        for (FilmDBUtil.SourceInfo sourceInfo : list) {
            _tmpSourceInfo.put(sourceInfo.getFilmMain().getSource(), sourceInfo);
        }

        for (String tried : triedOrigin) {
            _tmpSourceInfo.remove(tried);
        }

        for (Object order : originOrder) {
            if (_tmpSourceInfo.containsKey(order.toString())) {
                return _tmpSourceInfo.get(order.toString());
            }
        }

        return null;
    }

    @Nullable
    public static FilmMain getPriorOrigin(List<FilmMain> list) {
        LinkedHashMap<String, FilmMain> _tmpSourceInfo = new LinkedHashMap<>();
        Object[] originOrder = PluginMidWareManager.Companion.getOriginOrder();
        if (originOrder == null) {
            return null;
        }
        for (FilmMain sourceInfo : list) {
            _tmpSourceInfo.put(sourceInfo.getSource(), sourceInfo);
        }

        for (Object order : originOrder) {
            if (_tmpSourceInfo.containsKey(order.toString())) {
                return _tmpSourceInfo.get(order.toString());
            }
        }

        return null;
    }


    @Nullable
    public static FilmStage getPriorOriginStage(List<FilmStage> list) {
        LinkedHashMap<String, FilmStage> _tmpSourceInfo = new LinkedHashMap<>();
        Object[] originOrder = PluginMidWareManager.Companion.getOriginOrder();
        if (originOrder == null) {
            return null;
        }
        for (FilmStage sourceInfo : list) {
            _tmpSourceInfo.put(sourceInfo.getFilmMain().getSource(), sourceInfo);
        }

        for (Object order : originOrder) {
            if (_tmpSourceInfo.containsKey(order.toString())) {
                return _tmpSourceInfo.get(order.toString());
            }
        }

        return null;
    }

    public int getPlayId() {
        return playId;
    }

    public void setPlayId(int playId) {
        this.playId = playId;
    }

    /**
     * Returns a new list when an order exists. Each ranked match is inserted at the front, so
     * ranked origins end up in reverse order-list order, followed by unranked ones in HashMap
     * order. For example, order [A, B, C] and list C, A, D give [C, A, D].
     */
    public static List<FilmDBUtil.SourceInfo> getSortedOrigins(List<FilmDBUtil.SourceInfo> list) {
        Object[] originOrder = PluginMidWareManager.Companion.getOriginOrder();
        if (originOrder == null) {
            return list;
        }
        Map<String, FilmDBUtil.SourceInfo> orderMap = new HashMap<>();
        List<FilmDBUtil.SourceInfo> sources = new ArrayList<>();
        for (FilmDBUtil.SourceInfo sourceInfo : list) {
            orderMap.put(sourceInfo.getFilmMain().getSource(), sourceInfo);
        }

        for (Object order : originOrder) {
            if (orderMap.containsKey(order.toString())) {
                sources.add(0, orderMap.get(order.toString()));
                // Removed so that addAll below appends only unranked origins.
                orderMap.remove(order.toString());
            }
        }

        sources.addAll(orderMap.values());
        return sources;
    }
}

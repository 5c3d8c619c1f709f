/*
 * Supplies the rows of an album detail page from the film database: the album header, a section
 * title, then the album's videos. loadData builds a mixed list of raw objects, and convert maps
 * each one to a ListItem whose view type marks its kind: 1 for the album, 2 for a video, 3 for the
 * title and 0 for anything else.
 */
package com.quamevan.player.discovery.provider;

import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.discovery.R;
import com.quamevan.player.discovery.model.Album;
import com.quamevan.player.discovery.model.AlbumDetailVideo;
import com.quamevan.player.discovery.model.DiscoveryDetaiListTitle;
import com.quamevan.player.discovery.rcy.ListDataProvider;
import com.quamevan.player.discovery.rcy.ListItem;
import com.altevia.player.db.film.DBFilmManager;
import com.altevia.player.db.film.bean.DiscoverAlbum;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class AlbumDetailProvider extends ListDataProvider<ListItem, Object> {
    /**
     * Default that the constructor overwrites with the album to show.
     */
    private Long albumId = -1l;

    public AlbumDetailProvider(Long albumId) {
        this.albumId = albumId;
    }

    @Override
    public List<Object> loadData(int start, int limit, @Nullable Object args) {
        List<Object> models = new ArrayList<>();

        DiscoverAlbum discoverAlbum = DBFilmManager.getDiscoverAlbum(UtilBase.getAppContext(), albumId);
        // The header is added only when the album row exists, but the title string is always
        // added, so the result has at least one entry.
        if (discoverAlbum != null) {
            models.add(discoverAlbum);
        }
        models.add(TextUtil.getString(R.string.album_detail));
        models.addAll(DBFilmManager.getAlbumVideoInfo(UtilBase.getAppContext(), albumId));
        return models;
    }


    @Override
    public ListItem convert(Object o) {
        if (o instanceof DiscoverAlbum) {
            return new Album((DiscoverAlbum) o, 1);
        } else if (o instanceof DBFilmManager.DiscoveryVideoInfo) {
            DBFilmManager.DiscoveryVideoInfo discoveryVideoInfo = (DBFilmManager.DiscoveryVideoInfo) o;
            AlbumDetailVideo albumDetailVideo = new AlbumDetailVideo(discoveryVideoInfo, 2);
            // The video's score is copied onto the item separately from the constructor.
            albumDetailVideo.setStrScore(discoveryVideoInfo.score);
            return albumDetailVideo;
        } else if (o instanceof String) {
            return new DiscoveryDetaiListTitle(o.toString(), 3);
        } else {
            // Any other object becomes an item with no data, layout id 0 and view type 0.
            return new ListItem() {
                @Override
                public Object getItemData() {
                    return null;
                }

                @Override
                public int getLayoutId() {
                    return 0;
                }

                @Override
                public int getViewType() {
                    return 0;
                }
            };
        }
    }
}

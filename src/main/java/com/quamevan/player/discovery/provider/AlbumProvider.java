/*
 * Loads a page of albums for one discover group and decides which of them show a red tip.
 * reserved1 acts as a state on each loaded album: 1 means the tip shows, and 2 means AlbumUtil
 * reports the album as opened. convert turns each album into an Album item with view type 0 and
 * sets showRedTip from that state.
 */
package com.quamevan.player.discovery.provider;

import com.quamevan.player.common.UtilBase;
import com.quamevan.player.discovery.model.Album;
import com.quamevan.player.discovery.rcy.ListDataProvider;
import com.quamevan.player.discovery.rcy.ListItem;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.DiscoverAlbum;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class AlbumProvider extends ListDataProvider<Album, DiscoverAlbum> {
    private Long discoverGroup;
    private List<ListItem> albumList;

    public AlbumProvider(Long discoverGroup) {
        this.discoverGroup = discoverGroup;
    }

    @Override
    public List<DiscoverAlbum> loadData(int start, int limit, @Nullable DiscoverAlbum last) {
        List<DiscoverAlbum> albumList = FilmDBUtil.getDiscoverAlbums(UtilBase.getAppContext(), discoverGroup, start, limit);

        for (DiscoverAlbum discoverAlbum : albumList) {
            // In debug builds, an album with no state that AlbumUtil does not report as opened is
            // set to 1, so its tip shows.
            if (UtilBase.isDebug() && discoverAlbum.getReserved1() == null && !AlbumUtil.Companion.hasAlbumOpened(discoverAlbum.getSname())) {
                discoverAlbum.setReserved1(1);
            }

            // Runs after the debug step, so an album set to 1 that is already opened moves on to 2
            // and loses its tip within the same load.
            if (discoverAlbum.getReserved1() != null && discoverAlbum.getReserved1() == 1 && AlbumUtil.Companion.hasAlbumOpened(discoverAlbum.getSname())) {
                discoverAlbum.setReserved1(2);
            }
        }
        return albumList;
    }

    @Override
    public Album convert(DiscoverAlbum discoverAlbum) {
        Album album = new Album(discoverAlbum, 0);
        // The tip shows only for state 1; null and 2 both hide it.
        album.showRedTip.set(discoverAlbum.getReserved1() != null && discoverAlbum.getReserved1() == 1);
        return album;
    }

    public Long getDiscoverGroup() {
        return discoverGroup;
    }

    public void setDiscoverGroup(Long discoverGroup) {
        this.discoverGroup = discoverGroup;
    }
}

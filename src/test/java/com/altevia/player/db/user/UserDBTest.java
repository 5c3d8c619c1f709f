/*
 * Exercises the user database through the entry points the app uses: DAO inserts through a
 * DaoSession from DBManagerBase, the static UserDBHelper helpers for live categories and channels,
 * and DBSearchManager for search words. setUp points UtilBase at the Robolectric application and
 * opens a session. Rows the helpers write are visible through that session's DAOs, so each test
 * mixes helper calls with direct DAO checks. The round-trip test opens a new session between
 * writing and reading, so values are read back through it.
 */
package com.altevia.player.db.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.altevia.player.db.search.DBSearchManager;
import com.altevia.player.db.user.bean.DownloadHistory;
import com.altevia.player.db.user.bean.LiveCategory;
import com.altevia.player.db.user.bean.LiveChannel;
import com.altevia.player.db.user.bean.MyFavorite;
import com.altevia.player.db.user.bean.PlayHistory;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.paly.download_base.DBManagerBase;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The user database "WMUserDB" (schema 3) as DBManagerBase, UserDBHelper and DBSearchManager open it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDBTest {
    private Context context;
    /**
     * Reassigned by resetSession in setUp and again mid-test. Fetch DAOs from it after each reset
     * rather than holding them in locals.
     */
    private DaoSession session;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Set before resetSession opens the session, so the application context is already in
        // UtilBase when the database is opened.
        UtilBase.setAppContext(context);
        session = DBManagerBase.resetSession(context);
    }

    @Test
    public void historyFavouriteAndDownloadRowsRoundTrip() {
        // insert returns the row id that load takes below. Of the many constructor values, only
        // the stage name and play seconds are checked.
        long historyId = session.getPlayHistoryDao().insert(new PlayHistory(null, 7L, "f2001", "长安风云", 2L, "第2集", 2L,
                95L, 2700L, "http://img.example/f2001.png", 1700000000000L, null, null, 1, null, null, null));
        long favouriteId = session.getMyFavoriteDao().insert(new MyFavorite(null, 7L, "f2001", "长安风云", 2L, 1, null,
                null, "alpha", 0, 1700000000000L, 2L, null));
        // Only the film id, size and status are set. The last two are checked after the reset.
        DownloadHistory download = new DownloadHistory();
        download.setFilm_id("f2001");
        download.setDownload_size(1024L);
        download.setStatus(3);
        long downloadId = session.getDownloadHistoryDao().insert(download);
        // With a new session before the loads, the asserts check values read back through it, not
        // through the session that inserted them.
        session = DBManagerBase.resetSession(context);

        PlayHistory history = session.getPlayHistoryDao().load(historyId);
        assertEquals("第2集", history.getFilm_stage_name());
        assertEquals(95L, (long) history.getPlay_seconds());
        assertEquals(2L, (long) session.getMyFavoriteDao().load(favouriteId).getReserve1());
        assertEquals(1024L, (long) session.getDownloadHistoryDao().load(downloadId).getDownload_size());
        assertEquals(3, (int) session.getDownloadHistoryDao().load(downloadId).getStatus());
    }

    /**
     * Builds an unsaved channel with state 0. The helpers and the raw DAO insert below each take a
     * fresh instance from here.
     */
    private static LiveChannel channel(String id, long categoryId) {
        LiveChannel channel = new LiveChannel();
        channel.setId(id);
        channel.setCategoryId(categoryId);
        channel.setState(0);
        return channel;
    }

    @Test
    public void addsMinusesAndRemovesLiveCategoriesAndChannels() {
        // Category 1 has state 0. The second add passes null instead of a category, yet the count
        // stays at 1 and both channels come back under it, ch1 then ch2.
        LiveCategory category = new LiveCategory(1L, "卫视", 0, 0, 5, null, null, null);
        UserDBHelper.Companion.addChannel(category, channel("ch1", 1L));
        UserDBHelper.Companion.addChannel(null, channel("ch2", 1L));
        assertEquals(1L, UserDBHelper.Companion.queryChannelsCount());
        LiveCategory stored = UserDBHelper.Companion.queryChannels().get(0);
        assertEquals(0, (int) stored.getState());
        assertEquals(Arrays.asList("ch1", "ch2"), Arrays.asList(stored.getChannels().get(0).getId(), stored.getChannels().get(1).getId()));

        // A channel id is unique within its category; insertOrReplace replaces the row.
        try {
            // This goes through the DAO directly, not a helper, so the duplicate id meets the
            // table constraint.
            session.getLiveChannelDao().insert(channel("ch1", 1L));
            fail();
        } catch (SQLiteConstraintException expected) {
        }
        // minusChannel keeps both rows (count 2) and changes ch1's state from 0 to 1.
        UserDBHelper.Companion.minusChannel(category, channel("ch1", 1L));
        assertEquals(2, session.getLiveChannelDao().count());
        assertEquals(1, (int) session.getLiveChannelDao().queryBuilder()
                .where(LiveChannelDao.Properties.Id.eq("ch1")).unique().getState());

        // removeChannel drops category 1 (count 0) and ch1. ch2, though filed under the same
        // category, stays as the only channel row.
        UserDBHelper.Companion.removeChannel(category, channel("ch1", 1L));
        assertEquals(0L, UserDBHelper.Companion.queryChannelsCount());
        assertEquals("ch2", session.getLiveChannelDao().loadAll().get(0).getId());
    }

    @Test
    public void keepsSearchHistoryWordsOnce() {
        // All words are cleared first, so the counts below start from zero.
        DBSearchManager.deleteSearchHistory(context);
        DBSearchManager.updateSearchHistory(context, "星际");
        // A repeated word is not stored twice. Two updates of 星际 leave one row with search_times
        // 2, so three updates give a count of 2 words.
        DBSearchManager.updateSearchHistory(context, "星际");
        DBSearchManager.updateSearchHistory(context, "长安");
        assertEquals(2, (int) DBSearchManager.querySearchHistoryWordsCount(context));
        assertEquals(2, (int) DBSearchManager.getSearchHistoryByKey(context, "星际").get(0).getSearch_times());
        DBSearchManager.deleteSearchWord(context, "长安");
        // After 长安 is deleted, only 星际 remains in the list.
        assertEquals(Arrays.asList("星际"), DBSearchManager.queryAllSearchHistory(context, 10));
    }
}

/*
 * Exercises the home screen's channel tab against the bundled film DB and the stub server.
 * openChannelTab builds HomeActivity and turns its pager to page 1, and each test then polls with
 * FilmDbRule.waitFor until the grid's laid-out cells, found by shown, carry the expected texts.
 * The first test checks that the channel, ranking and first discover-group cells appear and what
 * their taps start. The second taps every cell of view type 3 or above and expects two such cells,
 * neither starting anything. Each test destroys its activity at the end.
 */
package com.quamevan.player.filter;

import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.DiscoverGroup;
import com.quamevan.player.activity.ChannelDetailActivity;
import com.quamevan.player.activity.ChannelDisDetailActivity;
import com.quamevan.player.activity.HomeActivity;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.live.SyncLiveChannel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The channel tab of the home screen lists the DB's channels, the ranking entry and the discover groups. */
@RunWith(RobolectricTestRunner.class)
public class ChannelGridTest {

    /** The grid's cell showing the text, or null. */
    private static View shown(RecyclerView grid, String text) {
        // Only children that are laid out are searched, so a cell scrolled off screen counts as
        // absent. findViewsWithText matches any view whose text contains the given text, ignoring
        // case, and the first child that adds a match is returned.
        ArrayList<View> found = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return grid.getChildAt(i);
        }
        return null;
    }

    /** Starts the home screen as the app does and turns to its channel tab. */
    private static ActivityController<HomeActivity> openChannelTab() throws Exception {
        // The stub server, live channels and film DB are set up before HomeActivity is built,
        // because setup() runs the activity through to resumed at once. The registered classes are
        // what the first test expects the grid's taps to start.
        StubServer.startForTests();
        SyncLiveChannel.init(FilmDbRule.installFilmDb());
        UtilBase.setChannelDetailActivityClass(ChannelDetailActivity.class);
        UtilBase.setChannelDisDetailActivityClass(ChannelDisDetailActivity.class);
        UtilBase.setVersionName("1.6.3.12");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup().visible();
        ((ViewPager) controller.get().findViewById(com.quamevan.player.R.id.home_pager)).setCurrentItem(1);
        return controller;
    }

    @Test
    public void gridListsChannelsRankingAndGroupsAndOpensThem() throws Exception {
        ActivityController<HomeActivity> controller = openChannelTab();
        HomeActivity home = controller.get();
        RecyclerView grid = home.findViewById(R.id.rcy_channel_grid);
        String ranking = home.getString(R.string.discovery_ranking);
        // The grid may fill only after queued work runs, so the check is polled while waitFor
        // idles the main looper.
        waitFor(() -> shown(grid, "电视剧") != null && shown(grid, ranking) != null);
        // The group name the grid should show is read straight from the DB. An empty list fails
        // here rather than at get(0).
        List<DiscoverGroup> groups = FilmDBUtil.getDiscoverGroups(home, 0, -1);
        assertFalse(groups.isEmpty());
        waitFor(() -> shown(grid, groups.get(0).getName()) != null);

        shown(grid, "电视剧").performClick();
        Intent channel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), channel.getComponent().getClassName());
        // Channel 2 is the channel that ChannelDetailActivityTest titles "电视剧".
        assertEquals(2L, channel.getExtras().getLong("channelId"));
        shown(grid, ranking).performClick();
        // The ranking cell's launch is checked only by its type_discover extra.
        assertEquals(102, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getExtras().getInt("type_discover"));
        controller.pause().stop().destroy();
    }

    @Test
    public void theEmptyCellAndTheLineOpenNothing() throws Exception {
        ActivityController<HomeActivity> controller = openChannelTab();
        HomeActivity home = controller.get();
        RecyclerView grid = home.findViewById(R.id.rcy_channel_grid);
        waitFor(() -> shown(grid, home.getString(R.string.discovery_ranking)) != null);
        int tapped = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // This reads the view type of each on-screen cell, so only cells currently laid out
            // are counted.
            if (grid.getChildViewHolder(cell).getItemViewType() >= 3) {
                cell.performClick();
                tapped++;
            }
        }
        assertEquals(2, tapped);
        // getNextStartedActivity returns null when nothing was started, so neither tap may start
        // an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        controller.pause().stop().destroy();
    }
}

/*
 * Robolectric tests of the live tab, driven through HomeActivity's LiveFragment against the stub
 * server. Each setUp starts the stub, resets DBManagerBase's session onto a freshly installed film
 * DB, sets UtilBase's package and version values and initialises SyncLiveChannel. openLive()
 * returns the live page once its rows are bound, row() finds a channel row by its exact name, and
 * channels() gathers the category tabs and channel rows as text. The tests click rows, then poll
 * the player, toasts, the picker and the stub's received reports until the expected state appears.
 */
package com.quamevan.player.discovery.live;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.me.jpacg.jsload.utils.LiveUtil;
import com.quamevan.player.activity.HomeActivity;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ad.AdSlotsTest;
import com.quamevan.player.common.live.SyncLiveChannel;
import com.quamevan.player.discovery.R;
import com.quamevan.player.paly.download_base.DBManagerBase;
import com.quamevan.player.play.widget.SuperPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;
import stubserver.TjHandler;

import static com.quamevan.player.filter.FilmDbRule.installFilmDb;
import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Live TV against the stub, from the live tab of HomeActivity: the channels the live
 * plugin lists, a channel played, the channel picker; the plugins kept current by SyncLiveChannel.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    @Before
    public void setUp() throws Exception {
        // The stub is started in every setUp here, and each test gets a freshly installed film DB
        // as the session's data.
        StubServer.startForTests();
        DBManagerBase.resetSession(installFilmDb());
        UtilBase.setPackageName("com.mxkanba.player");
        UtilBase.setVersionCode(63);
        UtilBase.setVersionName("1.6.3.12");
        SyncLiveChannel.init(RuntimeEnvironment.getApplication());
    }

    private static View openLive() throws Exception {
        // Searches the home screen's fragments for the LiveFragment and waits until its CCTV-1 row
        // is found, so the channel list is bound when the page is returned. Throws AssertionError
        // if no LiveFragment is attached.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof LiveFragment) {
                View root = page.getView();
                waitFor(() -> row(root, "CCTV-1") != null);
                return root;
            }
        }
        throw new AssertionError("no live tab");
    }

    private static List<String> texts(View view) {
        // Every TextView counts here, shown or hidden, which is why callers compare the results as
        // sets rather than as ordered lists.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The category tabs and the channel rows under the view. */
    private static List<String> channels(View view) {
        // Tab titles come first, then channel rows; adding to the returned list is fine because
        // texts() always builds a new one.
        List<String> texts = texts(view.findViewById(R.id.tv_sources_channels));
        texts.addAll(texts(view.findViewById(R.id.tv_sources_channel_pages)));
        return texts;
    }

    /** The list row showing the channel name. */
    private static View row(View view, String name) {
        // A match is a TextView whose text equals the name exactly, whose parent is an untagged
        // ViewGroup, and whose grandparent is a RecyclerView. The parent, the row itself, is
        // returned so clicks and the selected state apply to the whole row. Tagged parents are
        // passed over.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(name) && view.getParent() instanceof ViewGroup
                && ((View) view.getParent()).getTag() == null && view.getParent().getParent() instanceof android.support.v7.widget.RecyclerView) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order: the first matching row is returned, or null if there is
            // none.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = row(((ViewGroup) view).getChildAt(i), name);
                if (row != null) return row;
            }
        }
        return null;
    }

    /**
     * Fixed and recommended channels at first; a dead stream shows the player's failure cover and
     * is not reported; a channel picked plays its stream; the time watched is reported.
     */
    @Test
    public void channelsFromPluginAndPickedChannelPlays() throws Exception {
        View live = openLive();
        // Compared as sets: the two categories plus the five channels, with order and duplicates
        // ignored.
        assertEquals(set("央视", "卫视", "CCTV-1", "CCTV-5", "湖南卫视", "北京卫视", "天津卫视"), new HashSet<>(channels(live)));
        // Count of playurl reports before any channel plays. The first report added after this
        // count is the one checked at the end.
        int reports = TjHandler.received("playurl").size();
        row(live, "北京卫视").performClick();
        // A stream that fails to play shows the player's failure cover.
        waitFor(() -> live.findViewById(R.id.video_play_video_change_cover).getVisibility() == View.VISIBLE);
        row(live, "湖南卫视").performClick();
        SuperPlayer player = live.findViewById(R.id.video_play_super_player);
        // The durations 20000 here and 30000 for CCTV-1 tell the two playing streams apart.
        waitFor(() -> player.videoView.isPlaying() && player.videoView.getDuration() == 20000);
        row(live, "天津卫视").performClick();
        // A channel without a source gives the no-source toast, while selection and playback stay
        // on the previous channel.
        waitFor(() -> live.getContext().getString(R.string.video_play_no_source).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(row(live, "湖南卫视").isSelected() && !row(live, "天津卫视").isSelected() && player.videoView.isPlaying());
        row(live, "CCTV-1").performClick();
        waitFor(() -> player.videoView.getDuration() == 30000);
        assertFalse(row(live, "湖南卫视").isSelected());
        // The report at index reports is the first one added since the count. It names the channel
        // watched before CCTV-1 and is marked as live.
        waitFor(() -> TjHandler.received("playurl").size() > reports);
        JsonObject logs = TjHandler.received("playurl").get(reports).logs;
        assertEquals("湖南卫视", logs.get("film_name").getAsString());
        assertEquals("1", logs.get("isLive").getAsString());
    }

    /** With the live pre-roll on (ad settings as the start fetches them), a channel plays once it is skipped. */
    @Test
    public void preRollShowsThenChannelPlays() throws Exception {
        // Ad settings are loaded before the home screen is built, and the finally block clears
        // them so later tests run without the pre-roll even when an assertion fails.
        AdSlotsTest.loadAdSettings();
        try {
            View live = openLive();
            row(live, "湖南卫视").performClick();
            View ad = live.findViewById(R.id.super_player_pre_ad_container);
            waitFor(() -> ad.findViewById(R.id.ad_timer) != null);
            SuperPlayer player = live.findViewById(R.id.video_play_super_player);
            // While the ad shows, no stream URL has been set on the player yet.
            assertFalse(player.isHasSetUrl());
            assertEquals(" to skip", live.getContext().getString(R.string.skip_after));
            // Clicking the timer skips the ad; the picked channel then plays and the ad container
            // is hidden.
            ad.findViewById(R.id.ad_timer).performClick();
            waitFor(() -> player.videoView.isPlaying() && player.videoView.getDuration() == 20000);
            assertEquals(View.GONE, ad.getVisibility());
        } finally {
            AdSlotsTest.clearAdSettings();
        }
    }

    /** The picker adds and removes channels (not the one playing); the live list follows. */
    @Test
    public void pickerAddsAndRemovesChannels() throws Exception {
        View live = openLive();
        row(live, "湖南卫视").performClick();
        // The selected row marks the channel that is playing, which the picker will refuse to
        // remove.
        waitFor(() -> row(live, "湖南卫视").isSelected());
        live.findViewById(R.id.live_pick_channel).performClick();
        View picker = live.findViewById(R.id.live_picker_container);
        waitFor(() -> row(picker, "CCTV-6") != null);
        assertEquals(set("央视", "卫视", "CCTV-5", "CCTV-6", "湖南卫视", "浙江卫视"), new HashSet<>(channels(picker)));
        // In the picker, a selected row is a channel already in the live list.
        assertTrue(row(picker, "CCTV-5").isSelected());
        row(picker, "CCTV-6").performClick();
        // One click each adds CCTV-6 and removes CCTV-5.
        row(picker, "CCTV-5").performClick();
        ((TabLayout) picker.findViewById(R.id.tv_sources_channels)).getTabAt(1).select();
        row(picker, "湖南卫视").performClick();
        String denied = live.getContext().getString(R.string.remove_current_channel_denied);
        waitFor(() -> denied.equals(ShadowToast.getTextOfLatestToast()));
        // The refused removal leaves the playing channel's row selected.
        assertTrue(row(picker, "湖南卫视").isSelected());
        picker.findViewById(R.id.live_picker_close).performClick();
        // After closing, the live list has CCTV-6 in place of CCTV-5 and still holds the playing
        // channel, and the picker container is emptied.
        waitFor(() -> new HashSet<>(channels(live)).equals(set("央视", "卫视", "CCTV-1", "CCTV-6", "湖南卫视", "北京卫视", "天津卫视")));
        assertEquals(0, ((ViewGroup) picker).getChildCount());
    }

    private static Set<String> set(String... texts) {
        return new HashSet<>(Arrays.asList(texts));
    }

    private static String read(String path) throws Exception {
        // Reads a whole file as UTF-8, with the path resolved against the working directory.
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    /** The stub's newer live plugin replaces the bundled one; its parse plugin fails the MD5 check. */
    @Test
    public void newerPluginReplacesBundledBadMd5KeepsOld() throws Exception {
        // The live plugin's version becoming 2 shows that the stub's newer plugin replaced the
        // bundled one.
        waitFor(() -> "2".equals(LiveUtil.Companion.version()));
        Thread.sleep(1000); // the sync goes on to parse, listed after live
        // The parse plugin still equals the bundled raw file, so the download that failed its MD5
        // check was not kept.
        assertEquals(read("src/main/res/raw/parse.js"), SyncLiveChannel.readPlugin("parse"));
    }
}

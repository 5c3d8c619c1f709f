/*
 * Robolectric tests that open the play screen through VideoPlayBaseFragment.play and follow its
 * playback against the stub server. The stub is started once per class; setUp reinstalls the film
 * DB, sets the play activity class, saves and clears the version code and loads the link-parsing
 * plugin, and tearDown restores the version code. open builds VideoPlayActivity from the intent
 * play started on a throwaway caller and returns the fragment in its container, and waitPlaying
 * polls until that fragment's play URL matches and the video runs. Tests that touch downloads,
 * history or favourites first call startDownloadService, which points the cache at the files dir
 * with ample space.
 */
package com.quamevan.player.play;

import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.altevia.player.db.film.FilmDBUtil;
import com.me.jpacg.videoproxy.VideoProxyServer;
import com.quamevan.player.R;
import com.quamevan.player.activity.MyFavoriteActivity;
import com.quamevan.player.activity.MyUpdateActivity;
import com.quamevan.player.activity.VideoCacheActivity;
import com.quamevan.player.activity.VideoPlayActivity;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.download.DownloadService;
import com.quamevan.player.download.MyFavoriteDBManager;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.paly.download_base.DBManagerBase;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.common.utils.SettingAttributeUtil;
import com.quamevan.player.common.widget.Spinner;
import com.quamevan.player.filter.FilmDbRule;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.greenrobot.eventbus.EventBus;

import stubserver.StubServer;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;

/**
 * The play screen opened as the app opens it (VideoPlayBaseFragment.play), playing the
 * film DB's episodes through the links the plugin parses from the stub's film pages; its buttons
 * download episodes, add a favourite and urge an update.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
    private Context context;
    /**
     * Version code found before setUp cleared it, put back in tearDown because UtilBase keeps it
     * statically.
     */
    private Integer versionCode;
    /**
     * Set by every call to open; tearDown destroys it unconditionally, so each test must open the
     * screen at least once.
     */
    private ActivityController<VideoPlayActivity> playActivity;
    private ServiceController<DownloadService> service;

    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.startForTests();
    }

    @Before
    public void setUp() throws Exception {
        context = FilmDbRule.installFilmDb();
        UtilBase.setPlayActivityClass(VideoPlayActivity.class);
        // No pre-roll ad: AdManager keeps the ad settings earlier tests loaded, and no version has none.
        versionCode = UtilBase.getVersionCode();
        UtilBase.setVersionCode(null);
        UtilBase.setVersionName("1.6.3.12");
        PluginMidWareManager.Companion.loadPluginInJar(PluginMidWareManager.Companion.getPluginPkg(), false);
    }

    @After
    public void tearDown() {
        // Only the last opened screen is destroyed here; tests that open a second time destroy the
        // first themselves.
        playActivity.destroy();
        if (service != null) service.destroy();
        UtilBase.setVersionCode(versionCode);
    }

    /**
     * realFilmId is the film DB's real film id; for example 8 opens f2001 on source beta.
     */
    private VideoPlayBaseFragment open(long realFilmId) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayBaseFragment.play(caller, realFilmId);
        // play started the activity on the caller, so its shadow holds the intent the play screen
        // is built from.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        playActivity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        VideoPlayActivity activity = playActivity.get();
        return (VideoPlayBaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The download service, as the splash starts it, keeping its rows in the app's cache folder. */
    private void startDownloadService() throws Exception {
        // The DB session and sticky events are reset so rows and events from an earlier test do
        // not reach the new service.
        DBManagerBase.resetSession(context);
        EventBus.getDefault().removeAllStickyEvents();
        String disk = context.getFilesDir().getAbsolutePath();
        new CacheSettingUtil(context).setPathForCache(context, CacheSettingUtil.convertDisk2FullPath(disk), disk);
        // A million blocks free, so the service never holds a download for lack of space.
        ShadowStatFs.registerStats(disk, 1000000, 1000000, 1000000);
        service = FilmDbRule.startDownloadService();
    }

    private static void waitPlaying(final VideoPlayBaseFragment screen, final String url) throws Exception {
        final IjkVideoView video = screen.getContentView().findViewById(R.id.video_view);
        // Both parts are needed: the URL shows which episode, source and quality was chosen,
        // isPlaying that the player started.
        waitFor(() -> url.equals(screen.getPlayVideoEvent().getPlayUrl()) && video.isPlaying());
    }

    /** The episode button of the given index in the episode list. */
    private static CompoundButton episode(View view, String index) {
        // Matches a CompoundButton whose text is the index, e.g. "2"; contentEquals compares a
        // String with the CharSequence getText returns.
        if (view instanceof CompoundButton && index.contentEquals(((TextView) view).getText())) {
            return (CompoundButton) view;
        }
        // Depth-first over the children, returning the first match; null when the subtree has
        // none.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CompoundButton found = episode(((ViewGroup) view).getChildAt(i), index);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device, for the title's width
    public void playsFirstEpisodeThenEpisodeTwoThenOtherSourceThenNextAtCompletion() throws Exception {
        // Film 8 starts on beta's episode 1 in sd, as the first URL shows.
        final VideoPlayBaseFragment screen = open(8L);
        waitPlaying(screen, "http://video.example/clip/index.m3u8?v=beta/f2001/1.mp4/sd");
        TextView title = screen.getContentView().findViewById(R.id.video_play_title);
        assertEquals("长安风云 第1集", title.getText().toString());
        // Both the title and the urge button must have been laid out with a non-zero width.
        assertTrue(title.getWidth() > 0 && screen.getContentView().findViewById(R.id.video_play_urge).getWidth() > 0);

        // episode 2 picked in the list: the film's source has it
        final View episodes = screen.getContentView().findViewById(R.id.video_play_episode_container);
        // The episode buttons appear once the list has loaded, so the wait comes before the
        // lookup.
        waitFor(() -> episode(episodes, "2") != null);
        CompoundButton two = episode(episodes, "2");
        // The button is marked pressed before the click, as a touch would leave it.
        two.setPressed(true);
        two.performClick();
        waitPlaying(screen, "http://video.example/clip/index.m3u8?v=beta/f2001/2.mp4/sd");

        // the other source (picked in the source list) plays the same episode
        Spinner origin = screen.getContentView().findViewById(R.id.video_play_origin);
        // The source list holds a second entry only after the other source has loaded.
        waitFor(() -> origin.getItem(1) != null);
        origin.performClick();
        // The source list is the content of the latest popup window, which the click on the
        // spinner opened.
        RecyclerView sources = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(android.R.id.list);
        // A RecyclerView creates its rows only on layout, so measuring and laying it out at 400 by
        // 400 makes them children to search.
        sources.measure(0, 0);
        sources.layout(0, 0, 400, 400);
        for (int i = 0; i < sources.getChildCount(); i++) {
            if ("alpha".contentEquals(((TextView) sources.getChildAt(i).findViewById(R.id.spinner_item)).getText())) {
                sources.getChildAt(i).performClick();
            }
        }
        // Switching to alpha keeps episode 2 and plays alpha's hd link.
        waitPlaying(screen, "http://video.example/clip/index.m3u8?v=alpha/f2001/2.mp4/hd");
        assertEquals("alpha", origin.getText().toString());

        // at the end of the episode the next one plays
        IjkVideoView video = screen.getContentView().findViewById(R.id.video_view);
        // Seeking near the end completes alpha's episode 2, and with auto next on by default
        // episode 3 follows.
        video.seekTo(video.getDuration() - 2000);
        waitPlaying(screen, "http://video.example/clip/index.m3u8?v=alpha/f2001/3.mp4/hd");
    }

    @Test
    public void leavingSavesTheProgressToPlayHistoryAndReopeningResumesThere() throws Exception {
        startDownloadService(); // it keeps the play history (1104)
        VideoPlayBaseFragment screen = open(8L);
        waitPlaying(screen, "http://video.example/clip/index.m3u8?v=beta/f2001/1.mp4/sd");
        IjkVideoView video = screen.getContentView().findViewById(R.id.video_view);
        // The position reached, 12000 ms, is what leaving the screen must save.
        video.seekTo(12000);
        // Destroying the play screen is what saves the progress to play history.
        playActivity.destroy();

        screen = open(8L);
        waitPlaying(screen, "http://video.example/clip/index.m3u8?v=beta/f2001/1.mp4/sd");
        video = screen.getContentView().findViewById(R.id.video_view);
        // The reopened screen resumes at or after the saved 12000 ms.
        assertTrue(video.getCurrentPosition() >= 12000);
    }

    @Test
    public void downloadButtonOpensTheEpisodePickerOfTheSourcePlaying() throws Exception {
        startDownloadService();
        // A wifi connection, so the download starts without the mobile-network prompt.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        UtilBase.setVideoCacheActivityClass(VideoCacheActivity.class);
        RuntimeEnvironment.setQualifiers("w360dp-h720dp"); // a phone's room for the episode grid
        VideoPlayBaseFragment screen = open(8L);
        waitPlaying(screen, "http://video.example/clip/index.m3u8?v=beta/f2001/1.mp4/sd");
        screen.getContentView().findViewById(R.id.video_play_download).performClick();
        // The download button starts the picker from the application context, so the intent is
        // taken from the application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<?> picker = Robolectric.buildActivity(VideoCacheActivity.class, intent).setup();
        View page = picker.get().getWindow().getDecorView();
        // The picker's episode grid fills in after setup, so episode 2 is awaited in the whole
        // window.
        waitFor(() -> episode(page, "2") != null);
        episode(page, "2").setPressed(true);
        episode(page, "2").performClick();
        String two = "http://video.example/beta/f2001/2.mp4";
        // findTask returns null until the row is saved, so the null check comes before reading the
        // status, which must reach 2.
        waitFor(() -> new DownloadDBManager(context).findTask(two) != null
                && new DownloadDBManager(context).findTask(two).mTaskBase.mStatus.mTaskStatus == 2);
        // tearDown does not know this picker, so it is destroyed here.
        picker.destroy();
    }

    @Test
    public void favouriteAndUrgedFilmAreListedOnceAnEpisodeIsAddedAndTheFavouriteIsRemoved() throws Exception {
        startDownloadService(); // it lists the favourites (1501)
        VideoPlayBaseFragment screen = open(14L); // f4002, one episode
        waitPlaying(screen, "http://video.example/clip/index.m3u8?v=alpha/f4002/1.mp4/hd");
        CompoundButton favorite = screen.getContentView().findViewById(R.id.video_play_favorite);
        CompoundButton urge = screen.getContentView().findViewById(R.id.video_play_urge);
        favorite.performClick();
        // The urge button becomes enabled once the favourite click has gone through.
        waitFor(urge::isEnabled);
        urge.performClick();
        waitFor(() -> urge.isChecked() && !urge.isEnabled()); // the statistics server took it

        // an increment adds episode 2: new on the favourites list, both in my updates
        SQLiteDatabase db = (SQLiteDatabase) FilmDBUtil.getSession(context).getDatabase().getRawDatabase();
        // Adds a second episode row for real film 14 straight into the film DB, as an increment
        // would.
        db.execSQL("INSERT INTO film_stage (NAME, REAL_FILM_ID, STAGE_INDEX, URL) VALUES ('第2集', 14, 2, 'http://video.example/alpha/f4002/2.mp4')");
        ListView list = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get().findViewById(R.id.lst_myfavorite);
        // The favourite just added is the only row on the favourites list.
        waitFor(() -> list.getChildCount() == 1);
        // The new-episode mark shows because the film gained an episode after it was favourited.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.txt_new_stage).getVisibility());
        RecyclerView rows = Robolectric.buildActivity(MyUpdateActivity.class).setup().get().findViewById(R.id.rcy_my_update);
        waitFor(() -> rows.getChildCount() == 2);
        // The urged film's row comes first, the favourite's row second.
        assertEquals("催更", ((TextView) rows.getChildAt(0).findViewById(R.id.item_update_source)).getText().toString());
        assertEquals("收藏", ((TextView) rows.getChildAt(1).findViewById(R.id.item_update_source)).getText().toString());

        // A second click on the favourite button removes it, leaving no favourites.
        favorite.performClick();
        assertEquals(0, MyFavoriteDBManager.getCount(context));
    }

    @Test
    public void anEpisodeLinkingAnEncryptedPlaylistPlaysThroughTheLocalProxy() throws Exception {
        // f3002's page links the playlist with secret key tags (stub pages/links.json)
        VideoPlayBaseFragment screen = open(12L);
        waitPlaying(screen, "http://video.example/secret/index.m3u8?v=alpha/f3002/1.mp4/hd");
        // The local proxy holds the same playlist URL as the one playing.
        assertEquals("http://video.example/secret/index.m3u8?v=alpha/f3002/1.mp4/hd", VideoProxyServer.Companion.getPlay());
        // The proxy logged handling a playlist request, showing playback went through it.
        assertTrue(ShadowLog.getLogsForTag(VideoProxyServer.TAG).stream().anyMatch(log -> log.msg.equals("handle: /hello/index.m3u8")));
    }

    @Test
    public void anotherQualityPlaysOnFromThePositionReached() throws Exception {
        // Film 9 starts on alpha's episode 1 in hd.
        VideoPlayBaseFragment screen = open(9L);
        waitPlaying(screen, "http://video.example/clip/index.m3u8?v=alpha/f2002/1.mp4/hd");
        IjkVideoView video = screen.getContentView().findViewById(R.id.video_view);
        video.seekTo(12000);
        screen.getContentView().findViewById(R.id.mediacontroller_choose_quality).performClick();
        RecyclerView qualities = screen.getContentView().findViewById(R.id.quality_list);
        // Laid out at 400 by 100 so the quality rows exist as children to search.
        qualities.measure(0, 0);
        qualities.layout(0, 0, 400, 100);
        for (int i = 0; i < qualities.getChildCount(); i++) {
            TextView quality = qualities.getChildAt(i).findViewById(R.id.btn_quality);
            if ("sd".contentEquals(quality.getText())) quality.performClick();
        }
        waitPlaying(screen, "http://video.example/clip/index.m3u8?v=alpha/f2002/1.mp4/sd");
        // The sd link picks up from the 12000 ms reached on hd.
        assertTrue(video.getCurrentPosition() >= 12000);
    }

    @Test
    public void aSourceWithDeadLinksGivesWayToTheNextOnlyWhenTheSettingSaysSo() throws Exception {
        // f1003's page on alpha links to nothing (stub pages/links.json)
        SettingAttributeUtil.setIsSwitchSourcePlayFailAuto(false);
        VideoPlayBaseFragment screen = open(4L);
        TextView cover = screen.getContentView().findViewById(R.id.video_play_video_change_loading);
        // With automatic switching off, the loading cover ends up showing the error code -10000.
        waitFor(() -> cover.getText().toString().contains("-10000"));
        // The screen stays on alpha, whose links lead nowhere.
        assertEquals("alpha", screen.getPlayVideoEvent().getFilmMain().getSource());
        // Destroyed before reopening, since the next open replaces the controller tearDown would
        // destroy.
        playActivity.destroy();

        SettingAttributeUtil.setIsSwitchSourcePlayFailAuto(true);
        // With switching on, the same film moves to beta and plays its episode 1 in sd.
        waitPlaying(open(4L), "http://video.example/clip/index.m3u8?v=beta/f1003/1.mp4/sd");
    }
}

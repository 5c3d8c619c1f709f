/*
 * Robolectric tests checking that settings-page switches are stored and that the play screen and
 * download service act on them. There is no @Before, so each test starts the stub, the film DB,
 * the plugin or the download service itself as it needs them. Download events reach onEvent
 * through EventBus and are recorded in a synchronized list the test thread polls. tearDown
 * destroys whatever player or service a test started, unregisters this object and idles the main
 * looper.
 */
package com.quamevan.player.me;

import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;

import com.quamevan.player.R;
import com.quamevan.player.activity.SettingsActivity;
import com.quamevan.player.activity.VideoPlayActivity;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.common.utils.SettingAttributeUtil;
import com.quamevan.player.download.DownloadService;
import com.quamevan.player.filter.FilmDbRule;
import com.quamevan.player.paly.download_base.DBManagerBase;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.play.VideoPlayBaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StubServer;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;

/**
 * A switch of the settings page persists (the page shows it again) and is read by its
 * user: auto next by the play screen at an episode's end, the download switches by the download
 * service; the decoder and picture-size dialogs keep what is chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Message types of the download events seen; every access is synchronized because delivery can
     * come from threads other than the test's.
     */
    private final List<Integer> events = new ArrayList<>();
    private ActivityController<VideoPlayActivity> player;
    private ServiceController<DownloadService> service;

    @After
    public void tearDown() throws Exception {
        // Only the auto-next test sets player, and only the download test sets service.
        if (player != null) player.destroy();
        if (service != null) service.destroy();
        // Unregistered here for every test, including those that never registered.
        EventBus.getDefault().unregister(this);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle(); // no EventBus delivery left pending for the next test
    }

    @Test
    public void switchesAndDecoderPersist() {
        // The settings page reads and writes its preferences through this app context.
        UtilBase.setAppContext(RuntimeEnvironment.getApplication());
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        CompoundButton next = activity.findViewById(R.id.sb_custom_automate_play_next_episode);
        // In a fresh app auto next starts switched on.
        assertEquals(true, next.isChecked());
        next.performClick();
        // A single click stores the new value at once, with no save step.
        assertFalse(SettingAttributeUtil.getIsPlayNextAuto());
        // A second settings page reads the stored value, so an unchecked switch shows it
        // persisted.
        CompoundButton reopened = Robolectric.setupActivity(SettingsActivity.class)
                .findViewById(R.id.sb_custom_automate_play_next_episode);
        assertFalse(reopened.isChecked());

        activity.findViewById(R.id.tv_choose_play_setting_coding_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second entry of the decoder list (position 1) stores a media codec value of 0.
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals(0, SettingAttributeUtil.getMediaCodec());

        activity.findViewById(R.id.tv_choose_choose_play_frame_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The second entry of the picture-size list (position 1) stores aspect value 2.
        assertEquals(2, SettingAttributeUtil.getAspectPoint()); // wrap
    }

    @Test
    public void autoNextOffStopsThePlayScreenAtTheEpisodesEnd() throws Exception {
        StubServer.startForTests();
        FilmDbRule.installFilmDb();
        UtilBase.setPlayActivityClass(VideoPlayActivity.class);
        UtilBase.setVersionCode(null); // no pre-roll ad
        UtilBase.setVersionName("1.6.3.12");
        // The plugin parses the episode links from the stub's film pages; without it nothing would
        // play.
        PluginMidWareManager.Companion.loadPluginInJar(PluginMidWareManager.Companion.getPluginPkg(), false);
        // Auto next is on by default, so this one click turns it off before the play screen opens.
        Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.sb_custom_automate_play_next_episode).performClick();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // play starts an activity from the caller; that intent, taken from the caller's shadow,
        // builds the play screen.
        VideoPlayBaseFragment.play(caller, 8L);
        player = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        VideoPlayBaseFragment screen = (VideoPlayBaseFragment) player.get().getSupportFragmentManager().findFragmentById(R.id.container);
        IjkVideoView video = screen.getContentView().findViewById(R.id.video_view);
        String first = "http://video.example/clip/index.m3u8?v=beta/f2001/1.mp4/sd";
        // Both the beta link of episode 1 and a running video are needed before seeking.
        waitFor(() -> first.equals(screen.getPlayVideoEvent().getPlayUrl()) && video.isPlaying());
        // Seeking to two seconds before the end lets the episode complete soon after.
        video.seekTo(video.getDuration() - 2000);
        waitFor(video::isForcePause); // paused at the end, as the play screen does when auto next is off
        // The URL still being episode 1's shows the next episode did not start.
        assertEquals(first, screen.getPlayVideoEvent().getPlayUrl());
    }

    @Test
    public void downloadSwitchesAreReadByTheDownloadService() throws Exception {
        StubServer.startForTests();
        Context context = FilmDbRule.installFilmDb();
        DBManagerBase.resetSession(context);
        EventBus.getDefault().removeAllStickyEvents();
        String disk = context.getFilesDir().getAbsolutePath();
        String root = CacheSettingUtil.convertDisk2FullPath(disk);
        new CacheSettingUtil(context).setPathForCache(context, root, disk);
        // Registers the cache disk with 1000 blocks of which only 10 are free and available.
        ShadowStatFs.registerStats(disk, 1000, 10, 10); // too little space
        // A connected mobile network, so the allow-without-wifi switch is what lets the download
        // go on.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // Allows downloading without wifi, then turns the prompt off, each stored as the first
        // test shows.
        settings.findViewById(R.id.sb_custom_allow_download_nowifi).performClick();
        settings.findViewById(R.id.sb_custom_not_prompt_anymore).performClick();
        // Registered before the service starts so none of its events are missed.
        EventBus.getDefault().register(this);
        service = FilmDbRule.startDownloadService();

        // Status starts as a new TaskStatus so the service can update it; the initial and download
        // URLs are the same link.
        DownloadTaskBase task = new DownloadTaskBase(); // an episode picked on the download page
        task.mDownloadUrl = task.mInitUrl = "http://video.example/alpha/f2001/1.mp4";
        task.mSource = "alpha";
        task.mFilm_id = "f2001";
        task.mName = "长安风云";
        task.mStatus = new TaskStatus();
        // Hands the task to the download service through EventBus with message type 1014.
        EventBus.getDefault().post(new DownloadTaskEvent(1014, task));
        waitFor(() -> {
            synchronized (events) {
                return events.contains(1061); // saved, then started: held for the space
            }
        });
        // Gives a cache-cleaning prompt (type 1060) time to arrive before asserting that none
        // came.
        Thread.sleep(300);
        synchronized (events) {
            assertFalse("no prompt to clean the cache", events.contains(1060));
        }

        // Ample space now: a million blocks free and available.
        ShadowStatFs.registerStats(disk, 1000000, 1000000, 1000000);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // still mobile
        // Waits for the stored task to reach status 2; the download file is named by the MD5 of
        // the initial URL in the cache root.
        waitFor(() -> new DownloadDBManager(context).findTask(task.mInitUrl).mTaskBase.mStatus.mTaskStatus == 2);
        assertTrue(new File(root, FileFunction.MD5String(task.mInitUrl)).exists());
    }

    @Subscribe
    public void onEvent(DownloadTaskEvent event) {
        synchronized (events) {
            events.add(event.mMsgType);
        }
    }
}

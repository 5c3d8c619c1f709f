/*
 * Runs DLNA casting against a StandInTv that the test starts: ControlPointWrap discovers it over
 * SSDP on a port chosen for this run, and DevicesFragment lists what was found. Downloaded
 * episodes of film f2001 are then played on the TV through the control page. The download goes
 * through the real DownloadService, fed by bus events. The screens that follow are the download
 * center, the series page and the long-press device list, each opened through open() so that
 * stopTv can destroy them. The fields tv, screens and service carry what a test started into
 * stopTv. stopTv closes the screens, the service, the TV and the control point, then clears the
 * device container and any late main-thread work.
 */
package com.quamevan.player.app_clink;

import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quamevan.player.activity.CLinkControlActivity;
import com.quamevan.player.activity.DownloadHistoryActivity;
import com.quamevan.player.activity.DownloadedFilmSeriesActivity;
import com.quamevan.player.app_clink.dlna.ControlPointWrap;
import com.quamevan.player.app_clink.dlna.DLNAContainer;
import com.quamevan.player.app_clink.fragment.DevicesFragment;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.download.DownloadService;
import com.quamevan.player.filter.FilmDbRule;
import com.quamevan.player.paly.download_base.DBManagerBase;
import com.quamevan.player.paly.download_base.DownloadDBManager;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StubServer;
import stubtv.StandInTv;

/**
 * The control point started at the app's start finds the stand-in TV on this machine and
 * the device list shows it; with no TV the list shows the empty state. A downloaded episode, long
 * pressed in the download list, plays on the TV from the file server on this machine (the stub's
 * setting upnp.host), and the control page drives the TV.
 */
@RunWith(RobolectricTestRunner.class)
public class CastToTvTest {
    /** Episode 1's page link is a direct file; episode 2's page is a page, its file is under download/. */
    private static final String[] EPISODES = {"alpha/f2001/1.mp4", "download/f2001/2.mp4"};
    /**
     * Set only by tests that start a TV; stopTv stops it when it is non-null.
     */
    private StandInTv tv;
    /**
     * Holds every screen opened through open(), in opening order. stopTv walks the list backwards,
     * so the last one opened closes first.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set only by downloadEpisodes; tests that download nothing leave it null.
     */
    private ServiceController<DownloadService> service;

    /**
     * Runs once for the class, before any control point starts. A free port is found by binding
     * port 0, released, and written to upnp.ssdp.port for this run; the stub server is started
     * only after the property is set.
     */
    @BeforeClass
    public static void ssdpPortOfThisRun() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("upnp.ssdp.port", String.valueOf(socket.getLocalPort()));
        }
        StubServer.startForTests();
    }

    @After
    public void stopTv() throws Exception {
        // no subscriber left for the events the control point may still post from its thread
        for (int i = screens.size() - 1; i >= 0; i--) {
            // Each controller goes through pause, stop and destroy, in lifecycle order.
            screens.get(i).pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        if (tv != null) {
            tv.stop();
        }
        // Both are singletons shared across tests. Stopping and clearing them here keeps the next
        // test from starting with this test's discovery state.
        ControlPointWrap.getInstance().stop();
        DLNAContainer.getInstance().clear();
        // the download manager's threads post a last status after they are stopped
        Thread.sleep(800);
        // After the wait, whatever those threads posted to the main looper runs now, when the
        // test's screens are already gone.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Sticky events would reach subscribers registered in the next test, so they are dropped.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Builds the activity with setup, so it is created, started and resumed before it returns, and
     * records its controller for stopTv. The intent may be null, as showDevices passes it.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Hosts DevicesFragment in a bare FragmentActivity. UtilBase gets the app context before the
     * fragment is shown.
     */
    private DevicesFragment showDevices() {
        UtilBase.setAppContext(RuntimeEnvironment.getApplication());
        FragmentActivity activity = open(FragmentActivity.class, null);
        DevicesFragment devices = new DevicesFragment();
        devices.setPostMsgType(1603);
        // CLink_Devices is the same tag that castEpisodeOne looks up among the episode page's
        // child fragments.
        devices.showAllowingStateLoss(activity.getSupportFragmentManager(), "CLink_Devices");
        // Runs the show transaction now, so getView() is non-null for the caller.
        activity.getSupportFragmentManager().executePendingTransactions();
        return devices;
    }

    @Test
    public void findsTheTvAndListsIt() throws Exception {
        // start() must report true. The TV is started after it, and the list is polled because
        // discovery answers arrive asynchronously.
        assertTrue(ControlPointWrap.getInstance().start());
        tv = new StandInTv("Living room TV");
        tv.start();
        final DevicesFragment devices = showDevices();
        final ListView list = devices.getView().findViewById(R.id.lv_clink_devices);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The adapter's item is the device's display name.
        assertEquals("Living room TV", list.getAdapter().getItem(0));
        assertEquals(View.GONE, devices.getView().findViewById(R.id.tv_clink_no_device).getVisibility());
    }

    @Test
    public void noTvShowsTheEmptyState() throws Exception {
        assertTrue(ControlPointWrap.getInstance().start());
        DevicesFragment devices = showDevices();
        // Half a second gives discovery time to answer. With no TV nothing arrives, so the
        // empty-state view shows and the list stays hidden.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(View.VISIBLE, devices.getView().findViewById(R.id.tv_clink_no_device).getVisibility());
        assertEquals(View.GONE, devices.getView().findViewById(R.id.lv_clink_devices).getVisibility());
    }

    /** Episodes 1 and 2 of f2001 downloaded by the app's download service (as the episode picker asks). */
    private void downloadEpisodes() throws Exception {
        // installFilmDb supplies the context whose database session is reset before the download
        // service starts.
        Context context = FilmDbRule.installFilmDb();
        DBManagerBase.resetSession(context);
        UtilBase.setClinkActivityClass(CLinkControlActivity.class);
        UtilBase.setDownloadFilmSeriesClass(DownloadedFilmSeriesActivity.class);
        String disk = context.getFilesDir().getAbsolutePath();
        // The cache path is the app's files dir. The same dir is registered with ShadowStatFs so
        // that its free-space reading is 1,000,000 blocks rather than zero.
        new CacheSettingUtil(context).setPathForCache(context, CacheSettingUtil.convertDisk2FullPath(disk), disk);
        ShadowStatFs.registerStats(disk, 1000000, 1000000, 1000000);
        // A connected Wi-Fi network is made active before the service starts.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        service = FilmDbRule.startDownloadService();
        for (int episode = 1; episode <= 2; episode++) {
            DownloadTaskBase task = new DownloadTaskBase();
            task.mSource = "alpha";
            // The initial URL and the download URL start out equal. The stage id and the stage
            // index both equal the episode number.
            task.mInitUrl = task.mDownloadUrl = "http://video.example/" + EPISODES[episode - 1];
            task.mFilm_id = "f2001";
            task.mFilm_auto_id = 7;
            task.mFilm_stage_auto_id = episode;
            task.mFilm_stage_index = episode;
            task.mFilm_stage_name = "第" + episode + "集";
            task.mName = "长安风云";
            task.mStatus = new TaskStatus();
            // Each task reaches the download service as a bus event.
            EventBus.getDefault().post(new DownloadTaskEvent(1014, task));
        }
        // Rows are looked up by the same URLs that were posted. The wait ends only when both rows
        // exist and their task status reads 2.
        DownloadDBManager rows = new DownloadDBManager(context);
        for (String episode : EPISODES) {
            String url = "http://video.example/" + episode;
            waitFor(() -> rows.findTask(url) != null && rows.findTask(url).mTaskBase.mStatus.mTaskStatus == 2);
        }
    }

    /**
     * Download center, downloaded page: the series row opens the film's episodes; a long press on
     * episode 1 lists the TVs; choosing the TV opens the control page, which plays it there.
     */
    private CLinkControlActivity castEpisodeOne() throws Exception {
        downloadEpisodes();
        assertTrue(ControlPointWrap.getInstance().start());
        tv = new StandInTv("Living room TV");
        tv.start();
        // Index 1 under defultFragmentIndex opens the downloaded page.
        Intent downloaded = new Intent(RuntimeEnvironment.getApplication(), DownloadHistoryActivity.class)
                .putExtra("defultFragmentIndex", 1);
        ListView series = null;
        // Of the activity's fragments, the one whose isDownloading argument is false holds the
        // downloaded list.
        for (Fragment page : open(DownloadHistoryActivity.class, downloaded).getSupportFragmentManager().getFragments()) {
            if (!page.getArguments().getBoolean("isDownloading")) {
                series = page.getView().findViewById(R.id.lst_download);
            }
        }
        // Copied to an effectively final local so the lambda below may read it.
        ListView downloadedList = series;
        waitFor(() -> downloadedList.getAdapter().getCount() == 1);
        // The click starts DownloadedFilmSeriesActivity. Its intent is taken from the app's
        // started-activity queue and opened by hand.
        series.performItemClick(null, 0, 0);
        FragmentActivity seriesPage = (FragmentActivity) open(DownloadedFilmSeriesActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Fragment episodes = seriesPage.getSupportFragmentManager().getFragments().get(0);
        ListView list = episodes.getView().findViewById(R.id.lst_download);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The long-press listener is called directly on position 0, which is episode 1. Executing
        // the child transactions makes the device list fragment findable at once.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        episodes.getChildFragmentManager().executePendingTransactions();
        DevicesFragment devices = (DevicesFragment) episodes.getChildFragmentManager().findFragmentByTag("CLink_Devices");
        ListView tvs = devices.getView().findViewById(R.id.lv_clink_devices);
        waitFor(() -> tvs.getAdapter().getCount() == 1);
        // Choosing the first TV starts the control page, which is opened from the queued intent.
        // The method returns only once the TV reports PLAYING.
        tvs.performItemClick(null, 0, 0);
        CLinkControlActivity control = open(CLinkControlActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor(() -> "PLAYING".equals(tv.getTransportState()));
        return control;
    }

    /** The URL the TV was given is on this machine and serves the downloaded file of that episode. */
    private void assertTvPlays(String episode) throws Exception {
        // The URL must point at the loopback address, so the file server runs on this machine. The
        // URI is the failure message.
        assertTrue(tv.getUri(), tv.getUri().startsWith("http://127.0.0.1:"));
        // The bytes served must equal the file under stubs/data/video at the same relative path,
        // for example alpha/f2001/1.mp4 for episode 1.
        try (InputStream in = new URL(tv.getUri()).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File("stubs/data/video/" + episode).toPath()),
                    in.readAllBytes());
        }
    }

    @Test
    public void castingADownloadedEpisodeAndTheNextOneSendsTheTvTheirFiles() throws Exception {
        CLinkControlActivity control = castEpisodeOne();
        assertTvPlays(EPISODES[0]);
        String first = tv.getUri();
        // Next moves to episode 2. The wait needs both a new URI and PLAYING, since PLAYING alone
        // could still be episode 1's state.
        control.findViewById(R.id.img_clink_next).performClick();
        waitFor(() -> !first.equals(tv.getUri()) && "PLAYING".equals(tv.getTransportState()));
        assertTvPlays(EPISODES[1]);
    }

    @Test
    public void playPauseSeekAndVolumeReachTheTv() throws Exception {
        CLinkControlActivity control = castEpisodeOne();
        View play = control.findViewById(R.id.img_clink_play);
        TextView status = control.findViewById(R.id.tv_clink_status);
        // The status text follows the TV: playing at first, then paused after one click, while the
        // TV's own state reads PAUSED_PLAYBACK.
        waitFor(() -> control.getString(R.string.clink_playing).contentEquals(status.getText()));
        play.performClick();
        waitFor(() -> control.getString(R.string.clink_paused).contentEquals(status.getText()));
        assertEquals("PAUSED_PLAYBACK", tv.getTransportState());
        play.performClick();
        waitFor(() -> "PLAYING".equals(tv.getTransportState()));

        SeekBar seek = control.findViewById(R.id.seek_clink);
        // With max 600 and progress 90, the seek target is 90 seconds, sent as 0:01:30. Only
        // onStopTrackingTouch is called, as happens when a drag ends.
        seek.setMax(600);
        seek.setProgress(90);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        waitFor(() -> tv.getArguments("Seek") != null && "0:01:30".equals(tv.getArguments("Seek").get("Target")));

        // One volume-up key press leaves both the status text and the TV's volume at 60.
        control.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        waitFor(() -> control.getString(R.string.clink_volume, 60).contentEquals(status.getText()));
        assertEquals(60, tv.getVolume());
    }
}

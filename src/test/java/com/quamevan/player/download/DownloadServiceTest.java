/*
 * Robolectric tests that drive DownloadService through EventBus messages and check the download
 * DB, the cache files and the screens built on them. Each setUp makes a fresh default bus and
 * installs the film DB. It points the cache at the files directory with ample space and Wi-Fi,
 * registers this test to collect every DownloadTaskEvent, and starts the service. tearDown stops
 * all of this and drains what the stopping threads post. Tasks are posted as the episode picker
 * posts them, and tests poll the DB row by URL, the collected events or the shown text until the
 * expected state appears, changing space and network mid-test through ShadowStatFs and the shadow
 * ConnectivityManager.
 */
package com.quamevan.player.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.activity.DownloadHistoryActivity;
import com.quamevan.player.activity.VideoCacheActivity;
import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.filter.FilmDbRule;
import com.quamevan.player.paly.download_base.DBManagerBase;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.paly.download_base.PlayHistoryBase;
import com.quamevan.player.paly.download_base.PlayHistoryDB;
import com.quamevan.player.play.VideoCacheFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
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

/** Downloads through the app's own event path, DownloadService -> DownloadMainManagerEx. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * Episode 1 of f2001 on the stub; the HTTP tests find its cache file by the MD5 of this URL.
     */
    private static final String EPISODE = "http://video.example/alpha/f2001/1.mp4";
    /**
     * An m3u8 whose playlist carries an AES-128 key that the download must fetch and point to
     * locally.
     */
    private static final String KEYED = "http://video.example/keyed/index.m3u8";
    private Context context;
    /**
     * Started fresh in each setUp and destroyed in tearDown.
     */
    private ServiceController<DownloadService> service;
    /**
     * The files directory used as the cache disk; ShadowStatFs reports its free space.
     */
    private String disk;
    /**
     * The full cache path built from the disk; downloaded files land under it.
     */
    private String root;
    /**
     * Every DownloadTaskEvent the bus hands to this test. It is read and written only under its
     * own lock, because delivery and the test's scans may run on different threads.
     */
    private final List<DownloadTaskEvent> events = new ArrayList<>();
    /**
     * The activity a test opened, closed in tearDown; null when no test opened one.
     */
    private ActivityController<?> screen;

    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.startForTests();
    }

    @Before
    public void setUp() throws Exception {
        // A fresh bus: the last test's threads may have left the old one's main-thread poster
        // waiting on a looper message Robolectric dropped.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Setting the static field to null makes EventBus.getDefault() build a new bus on its next
        // call, which comes before this test registers.
        bus.set(null, null);
        context = FilmDbRule.installFilmDb();
        DBManagerBase.resetSession(context);
        disk = context.getFilesDir().getAbsolutePath();
        // The cache path is set before the service starts, so its tasks write under root.
        root = CacheSettingUtil.convertDisk2FullPath(disk);
        new CacheSettingUtil(context).setPathForCache(context, root, disk);
        // A million blocks total, free and available: enough room for every download here.
        ShadowStatFs.registerStats(disk, 1000000, 1000000, 1000000);
        // Wi-Fi is set first; the mobile-network tests switch to mobile later.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        EventBus.getDefault().register(this);
        // The service starts last, once the bus, cache path, disk space and network are in place.
        service = FilmDbRule.startDownloadService();
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        service.destroy();
        if (screen != null) {
            // Takes the opened screen through pause, stop and destroy, in lifecycle order.
            screen.pause().stop().destroy();
        }
        // The manager's threads post a last status after they are stopped; EventBus's main-thread
        // poster must not be left with a message the next test never runs.
        Thread.sleep(800);
        // Idling the main looper runs whatever the stopped threads posted during the sleep.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Subscribe
    public void onEvent(DownloadTaskEvent event) {
        // Locked because delivery may happen off the test thread while a test is scanning the
        // list.
        synchronized (events) {
            events.add(event);
        }
    }

    /**
     * True once any collected event has the given message type. The scan holds the same lock as
     * onEvent, so it never reads the list while an event is being added.
     */
    private boolean posted(int type) {
        synchronized (events) {
            for (DownloadTaskEvent event : events) {
                if (event.mMsgType == type) return true;
            }
        }
        return false;
    }

    private void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected NetworkInfo of the given type, marked available, becomes the active network.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The task VideoCacheFragment.download(stage) posts for episode 1 of f2001. */
    private static DownloadTaskBase task(int mode, String url) {
        // The download URL and the initial URL are the same, and the status starts as a fresh
        // TaskStatus; only the mode and URL vary per test.
        DownloadTaskBase task = new DownloadTaskBase();
        task.mSource = "alpha";
        task.mDownloadUrl = url;
        task.mInitUrl = url;
        task.mFilm_id = "f2001";
        task.mFilm_auto_id = 7;
        task.mFilm_stage_auto_id = 1;
        task.mFilm_stage_index = 1;
        task.mFilm_stage_name = "第1集";
        task.mName = "长安风云";
        task.mStatus = new TaskStatus();
        task.mTaskMode = mode;
        return task;
    }

    private DownloadDBTask row(String url) {
        // Looks up the task in the download DB by URL; the result is null until the service has
        // stored it.
        return new DownloadDBManager(context).findTask(url);
    }

    private DownloadDBTask download(int mode, String url) throws Exception {
        // Message 1014 with the task hands it to the service. The method then waits for the stored
        // row's status to reach 2, the state the content checks below rely on, and returns that
        // row.
        EventBus.getDefault().post(new DownloadTaskEvent(1014, task(mode, url)));
        FilmDbRule.waitFor(() -> row(url) != null && row(url).mTaskBase.mStatus.mTaskStatus == 2);
        return row(url);
    }

    private static byte[] stub(String path) throws Exception {
        // The bytes the stub serves for a path, read relative to the working directory and
        // compared with the downloaded files.
        return Files.readAllBytes(new File("stubs/data/video/" + path).toPath());
    }

    @Test
    public void httpEpisodeResumesAfterCutWithRange() throws Exception {
        byte[] whole = stub("alpha/f2001/1.mp4");
        // The cache file is named by the MD5 of the URL under root, so this partial file is the
        // one the download finds.
        File file = new File(root, FileFunction.MD5String(EPISODE));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(whole, 0, 10000); // what a cut connection left
        }
        DownloadDBTask done = download(0, EPISODE);
        // The task's local URL points at the same file, so the download reused it.
        assertEquals(file.getAbsolutePath(), done.mTaskBase.mLocalUrl);
        // Appended from byte 10000 (a 206 answer): the whole file, not the start twice.
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void episodeTheServerDoesNotHaveEndsAsFailed() throws Exception {
        String missing = "http://video.example/gone/1.mp4";
        EventBus.getDefault().post(new DownloadTaskEvent(1014, task(0, missing)));
        // A URL the stub does not serve leaves the task's row at status 3 instead of 2.
        FilmDbRule.waitFor(() -> row(missing) != null && row(missing).mTaskBase.mStatus.mTaskStatus == 3);
    }

    @Test
    public void m3u8WithKeyDownloadsSegmentsAndLocalPlayList() throws Exception {
        DownloadDBTask done = download(2, KEYED);
        File playList = new File(done.mTaskBase.mLocalUrl);
        File folder = playList.getParentFile();
        // Segments are stored in the playlist's folder as four-digit numbered .dat files, so index
        // 0 becomes 0000.dat.
        assertArrayEquals(stub("keyed/seg0.ts"), Files.readAllBytes(new File(folder, "0000.dat").toPath()));
        assertArrayEquals(stub("keyed/seg1.ts"), Files.readAllBytes(new File(folder, "0001.dat").toPath()));
        // The key file is named after the row's auto id; for example, id 5 gives URI_KEY_5.key.
        File key = new File(folder, "URI_KEY_" + done.mAutoId + ".key");
        assertArrayEquals(stub("keyed/key.bin"), Files.readAllBytes(key.toPath()));
        List<String> lines = Files.readAllLines(playList.toPath());
        // The rewritten playlist points its key at the absolute local file and its segments at the
        // local names.
        assertTrue(lines.contains("#EXT-X-KEY:METHOD=AES-128,URI=\"" + key.getAbsolutePath() + "\""));
        assertTrue(lines.containsAll(Arrays.asList("0000.dat", "0001.dat")));
    }

    /** Checked on the downloaded page and deleted: an episode the plugin gave as an m3u8 goes with its folder. */
    @Test
    public void deleteFromTheDownloadedPageRemovesTheFolderAndRows() throws Exception {
        // Loads the plugin bundled in the jar, which turns the mode 9 page into an m3u8.
        PluginMidWareManager.Companion.loadPluginInJar(PluginMidWareManager.Companion.getPluginPkg(), false);
        String page = "http://video.example/alpha/f2001/2.mp4"; // mode 9, as the episode picker posts it
        // The episode's local URL is a playlist, so its parent is the folder the delete must
        // remove.
        File folder = new File(download(9, page).mTaskBase.mLocalUrl).getParentFile();
        screen = Robolectric.buildActivity(DownloadHistoryActivity.class).setup();
        DownloadHistoryActivity activity = (DownloadHistoryActivity) screen.get();
        ((ViewPager) activity.findViewById(R.id.pager_download)).setCurrentItem(1);
        FilmDbRule.waitFor(() -> shows(activity, "共1集"));
        // The downloaded page's fragment is the one whose isDownloading argument is false.
        View downloaded = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> !f.getArguments().getBoolean("isDownloading")).findFirst().get().getView();
        ((ListView) downloaded.findViewById(R.id.lst_download)).getChildAt(0).findViewById(R.id.chk_download_select).performClick();
        downloaded.findViewById(R.id.btn_download_delete).performClick();
        // Waits both for message 1008 and for the folder to be gone; then the DB row must be gone
        // as well.
        FilmDbRule.waitFor(() -> posted(1008) && !folder.exists());
        assertNull(row(page));
    }

    /** The button of the given text under view. */
    private static CompoundButton button(View view, String text) {
        // Depth-first in child order: the first shown CompoundButton whose text is exactly the
        // given text, or null if there is none.
        if (view instanceof CompoundButton && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (CompoundButton) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CompoundButton found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void pick(View root, String episode) throws Exception {
        FilmDbRule.waitFor(() -> button(root, episode) != null);
        // The button is marked pressed before the click, the state a touch would leave it in.
        button(root, episode).setPressed(true);
        button(root, episode).performClick();
    }

    @Test
    public void pickedEpisodesWaitForSpaceWithOneDialogThenDownloadToTheCachePath() throws Exception {
        PluginMidWareManager.Companion.loadPluginInJar(PluginMidWareManager.Companion.getPluginPkg(), false);
        // Only 10 of 1000 blocks are free and available, too little room, so the picked tasks are
        // held.
        ShadowStatFs.registerStats(disk, 1000, 10, 10);
        // The episode picker as the downloaded series page opens it (from its base context), for
        // f2001's source alpha.
        UtilBase.setVideoCacheActivityClass(VideoCacheActivity.class);
        RuntimeEnvironment.setQualifiers("w360dp-h720dp"); // a phone's room for the episode grid
        VideoCacheFragment.show(context, "alpha", null, false, "f2001", null, null);
        // show() was given the application context, so the started intent is read from the
        // application's shadow and used to build the picker.
        screen = Robolectric.buildActivity(VideoCacheActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        VideoCacheActivity picker = (VideoCacheActivity) screen.get();
        View page = picker.getWindow().getDecorView();
        pick(page, "2");
        pick(page, "3");
        String two = "http://video.example/alpha/f2001/2.mp4";
        String three = "http://video.example/alpha/f2001/3.mp4";
        // While there is no space, both tasks are stored and message 1060 is posted.
        FilmDbRule.waitFor(() -> row(two) != null && row(three) != null && posted(1060));
        FilmDbRule.waitFor(() -> picker.getSupportFragmentManager().findFragmentByTag("NoSpaceDialog") != null);
        // Two held tasks still give only one NoSpaceDialog.
        assertEquals(1, picker.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof NoSpaceDialog).count());
        String[] written = new File(root).list();
        // Nothing has been written under root: list() returns null if the folder was never made,
        // or an empty array if it was.
        assertTrue(written == null || written.length == 0);

        // Space again, and the next start (1401) takes the held tasks up: the page parsed by the
        // plugin gives an m3u8, kept in the cache path.
        ShadowStatFs.registerStats(disk, 1000000, 1000000, 1000000);
        EventBus.getDefault().post(new DownloadTaskEvent(1401, null));
        for (String url : Arrays.asList(two, three)) {
            // Each URL waits for status 2 on its own row before its files are checked.
            FilmDbRule.waitFor(() -> row(url).mTaskBase.mStatus.mTaskStatus == 2);
            File playList = new File(row(url).mTaskBase.mLocalUrl);
            assertTrue(playList.getPath().startsWith(root) && playList.exists());
            // Both episodes are expected to hold the same third segment, stored as 0002.dat.
            assertArrayEquals(stub("clip/seg2.ts"), Files.readAllBytes(new File(playList.getParentFile(), "0002.dat").toPath()));
        }
    }

    @Test
    public void mobileNetworkHoldsTheTaskUntilWifi() throws Exception {
        // Mobile data is set before the task is posted, so the service stores the task but does
        // not fetch it.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        EventBus.getDefault().post(new DownloadTaskEvent(1014, task(0, EPISODE)));
        FilmDbRule.waitFor(() -> row(EPISODE) != null);
        // Half a second is time enough for a download that was not held to start writing, so the
        // missing file below shows the task was held.
        Thread.sleep(500);
        assertFalse(new File(root, FileFunction.MD5String(EPISODE)).exists());
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // The connectivity broadcast tells the app that the network changed to Wi-Fi, and the held
        // task then runs.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        FilmDbRule.waitFor(() -> row(EPISODE).mTaskBase.mStatus.mTaskStatus == 2);
        assertArrayEquals(stub("alpha/f2001/1.mp4"), Files.readAllBytes(new File(root, FileFunction.MD5String(EPISODE)).toPath()));
    }

    private static void texts(View view, List<String> out) {
        // A TextView counts only if isShown, meaning it and every ancestor are visible, so text
        // under a hidden parent is skipped.
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Exact match against every shown text in the window.
     */
    private static boolean shows(DownloadHistoryActivity activity, String text) {
        List<String> out = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), out);
        return out.contains(text);
    }

    @Test
    public void listShowsProgressThenDone() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        EventBus.getDefault().post(new DownloadTaskEvent(1014, task(0, EPISODE)));
        FilmDbRule.waitFor(() -> row(EPISODE) != null);
        screen = Robolectric.buildActivity(DownloadHistoryActivity.class).setup();
        DownloadHistoryActivity activity = (DownloadHistoryActivity) screen.get();
        // The two spaces in "0%  0B/s" are part of the expected text; the row shows no progress
        // while mobile data holds the task.
        FilmDbRule.waitFor(() -> shows(activity, "长安风云 第1集") && shows(activity, "0%  0B/s"));
        setNetwork(ConnectivityManager.TYPE_WIFI);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Done: off the downloading page, on the downloaded page as the film's series row.
        FilmDbRule.waitFor(() -> !shows(activity, "长安风云 第1集"));
        ((ViewPager) activity.findViewById(R.id.pager_download)).setCurrentItem(1);
        // The film name and "共1集" appear on the downloaded page once the episode has finished.
        FilmDbRule.waitFor(() -> shows(activity, "长安风云") && shows(activity, "共1集"));
    }

    @Test
    public void playHistoryEventsReachItsDb() throws Exception {
        PlayHistoryBase played = new PlayHistoryBase();
        played.mFilmId = "f1001";
        played.mFilmAutoId = 1;
        played.mName = "星际远航";
        played.mPlay_seconds = 120;
        // 1104 carries the play record, and 1101 is posted with no data.
        EventBus.getDefault().post(new DownloadTaskEvent(1104, played));
        EventBus.getDefault().post(new DownloadTaskEvent(1101, null));
        // Once 1103 is seen, every 1102 collected so far must carry the played film's name, and at
        // least one 1102 must be there.
        FilmDbRule.waitFor(() -> posted(1103));
        synchronized (events) {
            for (DownloadTaskEvent event : events) {
                if (event.mMsgType == 1102) assertEquals("星际远航", ((PlayHistoryDB) event.mMsgData).mHistoryBase.mName);
            }
        }
        assertTrue(posted(1102));
    }

    @Test
    public void hotWordsComeFromTheFilmDbBatchByBatch() throws Exception {
        // Both 1404 posts carry 8, and the events are read back with no wait, so each 1405 answer
        // must already be in the list when post returns.
        EventBus.getDefault().post(new DownloadTaskEvent(1404, 8));
        EventBus.getDefault().post(new DownloadTaskEvent(1404, 8));
        List<Object> words = new ArrayList<>();
        synchronized (events) {
            for (DownloadTaskEvent event : events) {
                if (event.mMsgType == 1405) words.add(event.mMsgData);
            }
        }
        // The first batch is full at 8 words; the second holds just these three.
        assertEquals(8, ((List<?>) words.get(0)).size());
        assertEquals(Arrays.asList("机甲学园", "歌声嘹亮", "时光旧梦"), words.get(1));
    }
}

/*
 * Runs UpdateDBManager against StubServer and follows it by the DownloadTaskEvent codes it posts
 * on EventBus. The subscriber records each code and hands the event back to the manager. Events
 * reach the subscriber only when runUntil idles the main looper. Each test builds the manager
 * through start with a version-check URL and a list URL, then checks the film DB through
 * FilmDBUtil, UpdateDBBase and a search.
 */
package com.quamevan.player.updatedb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.altevia.player.db.film.DBFilmManager;
import com.altevia.player.db.film.FilmDBUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.api.retrofit.RetrofitApi;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.filter.FilmDbRule;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The film database update at start (UpdateDBManager and its steps) against the stub server, whose
 * data holds increments 2 (film f1005) and 3 (ASCII only) above the bundled version 1. The
 * subscriber hands each event to the manager and shows the retry dialog on a failure, as
 * UpdateDBPresenter does.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDBTest {
    /**
     * Gives failing URLs: with "?db_version=" appended as the version check, with ".json" appended
     * as the list.
     */
    private static final String MISSING = "http://updates.example/api/missing";
    private Application app;
    private FragmentActivity activity;
    private UpdateDBManager manager;
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.startForTests();
        app = RuntimeEnvironment.getApplication();
        UtilBase.setAppContext(app);
        UtilBase.setPackageName("com.mxkanba.player");
        UtilBase.setVersionCode(63);
        FilmDBUtil.resetSession(app);
        activity = Robolectric.setupActivity(FragmentActivity.class);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        manager.onDestory();
        FilmDBUtil.resetSession(app);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadTaskEvent event) {
        events.add(event.mMsgType);
        manager.onEvent(event);
        // Only 1203 opens the retry dialog, which is created with 1215 and shown under the tag
        // "retry" that the failed-download test looks up.
        if (event.mMsgType == 1203) {
            RetryFragment.newInstance("failed", 1215).showAllowingStateLoss(activity.getSupportFragmentManager(), "retry");
        }
    }

    private void start(String downloadUrl, String ossUrl) {
        manager = new UpdateDBManager(app, downloadUrl, ossUrl, app.getFilesDir().getAbsolutePath());
        manager.start();
    }

    private void runUntil(int type) throws InterruptedException {
        runUntil(type, 1);
    }

    /**
     * Polls for up to 30 s. Each pass idles the main looper, delivering MAIN-mode events to the
     * subscriber, then sleeps 20 ms; past the deadline it fails, listing the codes seen. times
     * counts repeats, so runUntil(1203, 2) waits for a second 1203.
     */
    private void runUntil(int type, int times) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (count(type) < times) {
            assertTrue("no event " + type + " in " + events, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private int filmsFound() {
        // Films matching "shmz" in a page of 10 from offset 0: 0 on the bundled DB, 1 once
        // increment 2 with f1005 is applied.
        return DBFilmManager.loadVideoInfoBySearchWords(app, "shmz", 0, 10, null).size();
    }

    @Test
    public void cleanInstallExtractsTheBundledDbThenAppliesTheIncrement() throws Exception {
        start(RetrofitApi.INSTANCE.getUPDATEDB_URL(), UpdateConstant.UPDATEDB_URL_OSS);
        runUntil(1230);
        assertTrue(FilmDBUtil.getRecommendCount() > 0);
        assertEquals(0, filmsFound());
        assertEquals("1", UpdateDBBase.getDBVersion(app));

        runUntil(1298);
        assertTrue(events.contains(1221));
        assertEquals(1, filmsFound());
        assertEquals("3", UpdateDBBase.getDBVersion(app));
    }

    /** A client at version 2 gets increment 3 alone, one byte a character: it is applied. */
    @Test
    public void anAsciiOnlyIncrementIsApplied() throws Exception {
        FilmDbRule.installFilmDb();
        // Saves 2 as the applied version, so only increment 3 is left to fetch.
        app.getSharedPreferences(UpdateDBBase.WM_SERVICES, 0).edit().putInt(UpdateDBBase.UPDATE_DATAVERSION, 2).commit();
        start(RetrofitApi.INSTANCE.getUPDATEDB_URL(), UpdateConstant.UPDATEDB_URL_OSS);
        runUntil(1298);
        assertEquals("3", UpdateDBBase.getDBVersion(app));
        assertFalse(events.contains(1227));
    }

    @Test
    public void aDbWithoutSavedVersionIsReplacedByTheWholeDb() throws Exception {
        File db = app.getDatabasePath("filmscrapy");
        db.getParentFile().mkdirs();
        // A file that is not a database sits where the DB belongs and no version is saved, so the
        // whole bundled DB replaces it; the version ends at 1.
        Files.write(db.toPath(), "not a film database".getBytes());
        start(RetrofitApi.INSTANCE.getUPDATEDB_URL(), UpdateConstant.UPDATEDB_URL_OSS);
        runUntil(1298);
        assertTrue(FilmDBUtil.getRecommendCount() > 0);
        assertEquals("1", UpdateDBBase.getDBVersion(app));
    }

    @Test
    public void aFailedVersionCheckFallsBackToTheOssList() throws Exception {
        // Only the version check fails; the list URL still delivers the increment, with 1226 among
        // the codes.
        start(MISSING + "?db_version=", UpdateConstant.UPDATEDB_URL_OSS);
        runUntil(1298);
        assertTrue(events.contains(1226));
        assertEquals(1, filmsFound());
    }

    @Test
    public void aFailedDownloadOffersRetryWhichDownloadsAgain() throws Exception {
        start(MISSING + "?db_version=", MISSING + ".json");
        runUntil(1203);
        // One more idle, so the dialog fragment shown with showAllowingStateLoss is added before
        // findFragmentByTag runs.
        ShadowLooper.idleMainLooper();
        RetryFragment retry = (RetryFragment) activity.getSupportFragmentManager().findFragmentByTag("retry");
        // Count of 1201 before the retry click, compared after the second failure.
        int checks = count(1201);

        retry.getView().findViewById(com.quamevan.player.base.R.id.btn_retry).performClick();
        runUntil(1203, 2);
        assertFalse(retry.isAdded());
        assertTrue(events.contains(1215));
        // The retry produced two more 1201 events before failing again, and the run never reached
        // 1298.
        assertEquals(checks + 2, count(1201));
        assertFalse(events.contains(1298));
    }

    private int count(int type) {
        int n = 0;
        for (int event : events) {
            if (event == type) n++;
        }
        return n;
    }
}

/*
 * Runs one app self-update end to end against the stub server: a version check, the update dialog,
 * a download started from an event, and an MD5 comparison of the downloaded package, and then the
 * same download made to fail that comparison. Results arrive as AutoUpdateEvent posts on the
 * default EventBus. The subscriber records each one in a list, and runUntil polls that list while
 * idling the main looper so that main-thread deliveries take place. The subscriber downloads
 * through the shared manager, so a change to that manager's UpdateInfo is seen by the next
 * download.
 */
package com.quamevan.player.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.quamevan.player.autoupdate.fragment.AutoUpdateFragment;
import com.quamevan.player.autoupdate.mgr.AutoUpdateEvent;
import com.quamevan.player.autoupdate.mgr.AutoUpdateManager;
import com.quamevan.player.autoupdate.mgr.UpdateInfo;
import com.quamevan.player.base.R;
import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.UtilBase;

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

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * App self-update against the stub's version 64: the version check, the update dialog, the APK
 * download and its MD5 check. The subscriber starts the download on 1808, as UpdateDBPresenter does.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {
    private final AutoUpdateManager manager = new AutoUpdateManager();
    /**
     * Events are kept in arrival order. runUntil empties the list whenever it finds the type it
     * waits for, so each wait only sees events posted after the previous match.
     */
    private final List<AutoUpdateEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.startForTests();
        UtilBase.setAppContext(RuntimeEnvironment.getApplication());
        UtilBase.setPackageName("com.mxkanba.player");
        // Version code 63 is one below the stub's 64, so the check finds a newer version.
        UtilBase.setVersionCode(63);
        // Registered per test and unregistered in tearDown because the default bus is
        // process-wide; a leftover registration would keep feeding events to an old test instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutoUpdateEvent(AutoUpdateEvent event) {
        events.add(event);
        if (event.mMsgType == 1808) {
            // Started on its own thread so the main thread stays free for runUntil to keep idling
            // the looper while the download runs.
            new Thread(manager::StartDownload).start();
        }
    }

    private AutoUpdateEvent runUntil(int type) throws InterruptedException {
        // Fails the assertion after 30 seconds. Each pass runs the pending main-looper tasks,
        // where MAIN-mode subscriber calls are delivered, and then sleeps 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            for (AutoUpdateEvent event : events) {
                if (event.mMsgType == type) {
                    // Clears every recorded event, not just the match, so later waits ignore
                    // anything that arrived before it.
                    events.clear();
                    return event;
                }
            }
            assertTrue("no event " + type, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void aNewerVersionDownloadsAndPassesTheMd5CheckACorruptedOneFails() throws Exception {
        // the URL and MD5 of the package come over TLS
        assertTrue(AutoUpdateManager.getCheckUrl(RuntimeEnvironment.getApplication()).startsWith("https://"));
        manager.CheckNewVersion(AutoUpdateManager.getCheckUrl(RuntimeEnvironment.getApplication()));
        // Event 1807 carries the parsed UpdateInfo, whose code 64 matches the stub's version.
        UpdateInfo info = (UpdateInfo) runUntil(1807).mMsgData;
        assertEquals(64, info.m_nAppcode);

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        AutoUpdateFragment dialog = new AutoUpdateFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tips", info.m_strTips);
        bundle.putString("version", info.m_strVersion);
        bundle.putBoolean("force", info.m_bForce_update);
        dialog.setArguments(bundle);
        dialog.configLowAppVersion("title", "message", "cancel", "ok", "force");
        dialog.showAllowingStateLoss(activity.getSupportFragmentManager(), "update");
        ShadowLooper.idleMainLooper();
        // Looked up once and kept, so the later assertions read the status text of this same
        // dialog after each download.
        TextView message = dialog.getView().findViewById(R.id.txt_update_message);

        dialog.getView().findViewById(R.id.btn_update_ok).performClick();
        // Event 1810 carries the local path of the downloaded package; its MD5 must equal the one
        // received from the check.
        String apk = (String) runUntil(1810).mMsgData;
        assertTrue(FileFunction.MD5(apk).equalsIgnoreCase(info.m_strMD5));
        assertEquals(activity.getString(R.string.autoupdate_downloaded), message.getText().toString());

        // Replacing the expected MD5 in the manager's UpdateInfo makes the next download's
        // comparison fail. Event 1818 then reports the same path, and the dialog shows the failure
        // text.
        manager.getUpdateInfo().m_strMD5 = FileFunction.MD5String("another build");
        dialog.getView().findViewById(R.id.btn_update_ok).performClick();
        assertEquals(apk, runUntil(1818).mMsgData);
        assertEquals(activity.getString(R.string.autoupdate_md5_failed), message.getText().toString());
    }
}

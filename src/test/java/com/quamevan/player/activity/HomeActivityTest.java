/*
 * Drives HomeActivity against StubServer: the double back press exit, the notice dialog and the
 * novel page built from the server's answers (or the page's own URL when the server can't be
 * reached), the continue-watching prompt fed by bus events, and the app update, which is offered,
 * fails its MD5 check, then downloads and goes to the installer. Each test builds its own
 * HomeActivity after setUp has fixed the app identity through UtilBase's static setters. Most
 * checks poll with waitFor because the server replies land after setup returns. The two tests that
 * replace RxJava's computation scheduler or the proxy ports put them back in a finally block.
 */
package com.quamevan.player.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.autoupdate.mgr.AutoUpdateManager;
import com.quamevan.player.common.NetUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.api.retrofit.RetrofitClient;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.widget.MainActDialogQueueUtil;
import com.quamevan.player.paly.download_base.PlayHistoryBase;
import com.quamevan.player.paly.download_base.PlayHistoryDB;
import com.quamevan.player.utils.FrameLayerManager;
import com.quamevan.player.common.live.SyncLiveChannel;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.OkHttpClient;
import stubserver.StubServer;

import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Runs before every test. The package name and version name set here come back as pkg and ver
     * in the novel URL that the server's answer yields, for example
     * pkg=com.mxkanba.player&ver=1.6.3.12.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.startForTests();
        UtilBase.setAppContext(RuntimeEnvironment.getApplication());
        UtilBase.setPackageName("com.mxkanba.player");
        UtilBase.setVersionCode(63);
        UtilBase.setVersionName("1.6.3.12");
        SyncLiveChannel.init(RuntimeEnvironment.getApplication());
        // the home screens of the tests before are not destroyed: their dialog queue is let go
        MainActDialogQueueUtil.Companion.clearDialog();
    }

    /**
     * Reads a view's text by id. The view must be a TextView, or the cast throws.
     */
    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The first back only asks for a second; a second one soon after leaves the app. */
    @Test
    public void doubleBackExits() {
        // BaseApplication.exit ends the process on a timer: the timer is kept from running.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> new TestScheduler());
        // The reset in the finally runs even when an assertion fails, so later tests get RxJava's
        // usual schedulers back.
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            home.onBackPressed();
            assertFalse(home.isFinishing());
            assertEquals(home.getString(R.string.home_back_again_to_exit), ShadowToast.getTextOfLatestToast());
            // This press comes at once, inside the window the first press opened, so the activity
            // finishes and records that a back press caused it.
            home.onBackPressed();
            assertTrue(home.isFinishing());
            assertTrue(home.isFinishedByBackPressed());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    /** The receivers the network state has that tell a NetUtil listener. */
    private static long networkListeners() {
        // Receivers are matched by class-name prefix, so NetUtil's nested and anonymous receiver
        // classes (named NetUtil$...) are counted as well as NetUtil itself.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))
                .stream().filter(receiver -> receiver.getClass().getName().startsWith(NetUtil.class.getName())).count();
    }

    /**
     * The server's notice opens in a dialog; the novel page loads the URL the server names for it,
     * and listens to the network state until its view is gone.
     */
    @Test
    public void showsTheNoticeAndTheNovelPageOfTheServer() throws Exception {
        // The controller is kept so the test can destroy the activity and then see its network
        // receiver unregistered.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        WebView novel = home.findViewById(R.id.wv_novel);
        // Both waits poll because the notice and the novel URL come from server replies that
        // arrive after setup has returned.
        waitFor("notice", () -> home.getSupportFragmentManager().findFragmentByTag("notice") != null);
        waitFor("novel page", () -> shadowOf(novel).getLastLoadedUrl() != null);
        assertEquals("https://novel.example/?channel_id=mobile_guanfang&pkg=com.mxkanba.player&ver=1.6.3.12",
                shadowOf(novel).getLastLoadedUrl());
        DialogFragment notice = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("notice");
        assertTrue(notice.getDialog().isShowing());
        assertEquals(1, networkListeners());
        controller.destroy();
        assertEquals(0, networkListeners());
    }

    /** Without an answer from the server the novel page loads its own URL. */
    @Test
    public void theNovelPageFallsBackToItsOwnUrl() throws Exception {
        // The current proxy ports are saved so the finally can restore them.
        String httpPort = System.getProperty("http.proxyPort"), httpsPort = System.getProperty("https.proxyPort");
        int closedPort;
        // Port 0 makes the system pick a free port. The socket closes when the try ends, so
        // nothing listens there and connections through that proxy are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", "" + closedPort);
        System.setProperty("https.proxyPort", "" + closedPort);
        ((OkHttpClient) RetrofitClient.Companion.getApiRetInstance().callFactory()).connectionPool().evictAll();
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            WebView novel = home.findViewById(R.id.wv_novel);
            waitFor("novel page", () -> shadowOf(novel).getLastLoadedUrl() != null);
            assertEquals("https://novel.example?channel_id=YOUR_CHANNEL_ID", shadowOf(novel).getLastLoadedUrl());
        } finally {
            System.setProperty("http.proxyPort", httpPort);
            System.setProperty("https.proxyPort", httpsPort);
        }
    }

    /** The film played last (the first history row after the start's request) is offered, once. */
    @Test
    public void offersToContinueTheFilmPlayedLast() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View prompt = home.findViewById(R.id.home_prompt_his);
        assertEquals(View.GONE, prompt.getVisibility());
        // Two rows are posted in order and only the first sets the prompt, so the text names Film
        // A, not Film B.
        EventBus.getDefault().post(new DownloadTaskEvent(1102, history("Film A")));
        EventBus.getDefault().post(new DownloadTaskEvent(1102, history("Film B")));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(home.getString(R.string.continue_to_watch) + "Film A?", text(home, R.id.home_prompt_his_text));
        // Posted sticky with true. The prompt hides once the main looper has delivered the event.
        EventBus.getDefault().postSticky(new FrameLayerManager.HidePromptPlayHisEvent(true));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, prompt.getVisibility());
    }

    /**
     * Builds a row with only the history base and its name filled in; every other field keeps its
     * default.
     */
    private static PlayHistoryDB history(String name) {
        PlayHistoryDB history = new PlayHistoryDB();
        history.mHistoryBase = new PlayHistoryBase();
        history.mHistoryBase.mName = name;
        return history;
    }

    /**
     * A newer version found by the about page's check is offered; accepted, it downloads and installs.
     * A download failing its MD5 check hides the progress bar.
     */
    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A separate AutoUpdateManager runs the check the about page runs. Its result appears on
        // the home screen, whose fragment manager hosts the update dialog.
        AutoUpdateManager check = new AutoUpdateManager();
        check.CheckNewVersion(AutoUpdateManager.getCheckUrl(home));
        waitFor("update dialog", () -> home.getSupportFragmentManager().findFragmentByTag("update") != null);
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("update");
        // The server's digest is kept so it can be restored for the second attempt.
        String md5 = check.getUpdateInfo().m_strMD5;
        check.getUpdateInfo().m_strMD5 = "0123456789abcdef0123456789abcdef"; // posted with 1807: the home's too
        TextView message = dialog.getView().findViewById(R.id.txt_update_message);
        dialog.getView().findViewById(R.id.btn_update_ok).performClick();
        // The failure text lands in the dialog's message view, and at the same time the home
        // screen's version bar is hidden.
        waitFor("md5 check", () -> home.getString(R.string.autoupdate_md5_failed).contentEquals(message.getText()));
        assertEquals(View.GONE, home.findViewById(R.id.home_update_version).getVisibility());
        check.getUpdateInfo().m_strMD5 = md5;
        dialog.getView().findViewById(R.id.btn_update_ok).performClick();
        waitFor("installer", () -> {
            // peek leaves the intent queued, so the check below can still take it with
            // getNextStartedActivity.
            Intent next = shadowOf(home).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        assertEquals("application/vnd.android.package-archive", shadowOf(home).getNextStartedActivity().getType());
        // After the hand-off the version bar shows again, with the being_installed text.
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_update_version).getVisibility());
        assertEquals(home.getString(R.string.being_installed), text(home, R.id.home_update_progress));
    }
}

/*
 * Robolectric tests that drive the home screen's "me" tab and the about page against the stub
 * server and a freshly installed film database. setUp brings every test to the same start: stub
 * running, film DB installed, download DB session reset, package and version fixed, and no queued
 * dialogs or sticky EventBus events. Tab tests get the fragment from meTab, which starts
 * DownloadService and HomeActivity and keeps both controllers so tearDown can shut them down. Work
 * done off the test thread is awaited with waitFor, which polls a condition.
 */
package com.quamevan.player.me;

import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.activity.AboutActivity;
import com.quamevan.player.activity.AppActivity;
import com.quamevan.player.activity.DisclaimerActivity;
import com.quamevan.player.activity.HomeActivity;
import com.quamevan.player.autoupdate.mgr.AutoUpdateEvent;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.widget.MainActDialogQueueUtil;
import com.quamevan.player.download.DownloadService;
import com.quamevan.player.filter.FilmDbRule;
import com.quamevan.player.paly.download_base.DBManagerBase;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.quamevan.player.common.live.SyncLiveChannel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.TjHandler;

/**
 * From the "me" tab of the home screen: the cache size shows and clearing
 * frees the files; a requested film the catalogue holds is said to be there, one it lacks is sent
 * to the stub; sharing the app reports the platform chosen; the disclaimer and recommended-apps
 * rows open their pages; about shows the versions and, with a newer version on the stub, offers
 * the update.
 */
@RunWith(RobolectricTestRunner.class)
public class MyInfoFragmentTest {
    /**
     * Context returned by installFilmDb, used for the cache folder and for looking up expected
     * toast strings.
     */
    private Context context;
    /**
     * Filled by onUpdate, only while the about test has this object registered on EventBus.
     */
    private final List<AutoUpdateEvent> updates = new ArrayList<>();
    /**
     * Set by meTab alone; tests that never call it, such as the about test, leave it null, hence
     * the null checks in tearDown.
     */
    private ServiceController<DownloadService> service;
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        StubServer.startForTests();
        // Each test gets the film DB again, so titles checked later, such as the film already in
        // the catalogue, are present.
        context = FilmDbRule.installFilmDb();
        SyncLiveChannel.init(context);
        DBManagerBase.resetSession(context);
        // Fixed version values; the about test expects the version name set here at the start of
        // its text.
        UtilBase.setPackageName("com.mxkanba.player");
        UtilBase.setVersionCode(63);
        UtilBase.setVersionName("1.6.3.12");
        // The dialog queue lives on a companion object, so dialogs queued by an earlier test would
        // otherwise carry over.
        MainActDialogQueueUtil.Companion.clearDialog();
        // Sticky events posted by an earlier test would be handed to any subscriber that registers
        // in this one.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void tearDown() throws Exception {
        // The activity goes through pause, stop and destroy in that order before the service is
        // destroyed.
        if (home != null) home.pause().stop().destroy();
        if (service != null) service.destroy();
        // Gives background threads time to post their last events before the looper runs what is
        // queued.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle(); // no EventBus delivery left pending for the next test
    }

    private MyInfoFragment meTab() throws Exception {
        // The service is created and given one start command (flags 0, start id 1) before the
        // activity that relies on it is built.
        service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        // setup() takes HomeActivity through create, start and resume, which adds its tab
        // fragments.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The fragments are searched by type because the tab is not looked up by tag or id; an
        // AssertionError follows when none matches.
        for (Fragment fragment : home.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyInfoFragment) {
                fragment.setUserVisibleHint(true); // the tab shown
                return (MyInfoFragment) fragment;
            }
        }
        throw new AssertionError("no me tab");
    }

    @Test
    public void clearsTheCache() throws Exception {
        String disk = context.getFilesDir().getAbsolutePath();
        // The cache folder is derived from the files dir, so the test file sits where the tab
        // measures the cache.
        String root = CacheSettingUtil.convertDisk2FullPath(disk);
        new CacheSettingUtil(context).setPathForCache(context, root, disk);
        File played = new File(root, "played.ts");
        played.getParentFile().mkdirs();
        // 2048 zero bytes is 2048 / 1024 = 2.00 KB, the size the label must end with.
        Files.write(played.toPath(), new byte[2048]);
        MyInfoFragment me = meTab();
        TextView cache = me.getView().findViewById(R.id.tv_cache);
        waitFor(() -> cache.getText().toString().endsWith("(2.00KB)"));
        cache.performClick();
        // The confirm dialog is added to the activity's fragment manager, not the fragment's child
        // manager, under this tag.
        waitFor(() -> me.getActivity().getSupportFragmentManager().findFragmentByTag("setting_delete_dialogfragment") != null);
        DialogFragment dialog = (DialogFragment) me.getActivity().getSupportFragmentManager().findFragmentByTag("setting_delete_dialogfragment");
        dialog.getDialog().findViewById(R.id.custom_dialog_confirm).performClick();
        // Confirming must both delete the file and reset the label to zero bytes.
        waitFor(() -> !played.exists() && cache.getText().toString().endsWith("(0.0B)"));
    }

    @Test
    public void requestsAFilmTheCatalogueLacks() throws Exception {
        MyInfoFragment me = meTab();
        // A title held by the installed film DB, so the request is answered at once with the
        // already-exists toast.
        request(me, "星际远航");
        assertEquals(context.getString(R.string.source_already_exist), ShadowToast.getTextOfLatestToast());
        request(me, "未上映的片");
        // A name missing from the catalogue goes to the stub, so success is awaited rather than
        // checked at once.
        waitFor(() -> context.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));
        // The stub's statistics handler kept the first "requrl" log, whose keyword is the
        // requested name with the request prefix.
        assertTrue(TjHandler.received("requrl").get(0).logs.get("keyword").getAsString().equals("求片:未上映的片"));
    }

    private void request(MyInfoFragment me, String name) throws Exception {
        // Clearing earlier toasts lets the final waitFor see only the toast of this submission.
        ShadowToast.reset();
        me.getView().findViewById(R.id.tv_request_resource).performClick();
        // Unlike the cache dialog, the request dialog is a child of the tab fragment.
        waitFor(() -> me.getChildFragmentManager().findFragmentByTag("dialog_req_resource") != null);
        DialogFragment dialog = (DialogFragment) me.getChildFragmentManager().findFragmentByTag("dialog_req_resource");
        Thread.sleep(300); // the channels load on a thread of their own
        ((EditText) dialog.getView().findViewById(R.id.edi_req_name)).setText(name);
        dialog.getView().findViewById(R.id.bt_submit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void sharesTheAppToThePlatformChosen() throws Exception {
        PlatformConfig.setWeixin("wx-id", "wx-secret"); // as the start sets it from the manifest
        MyInfoFragment me = meTab();
        me.getView().findViewById(R.id.bt_share_app).performClick();
        // The test fails unless Weixin can be chosen on the share board the click opened.
        assertTrue(ShareAction.chooseOnShareBoard(SHARE_MEDIA.WEIXIN));
        waitFor(() -> context.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theDisclaimerAndRecommendedAppsRowsOpenTheirPages() throws Exception {
        UtilBase.setDisclaimerActivityClass(DisclaimerActivity.class); // as SuperPlayerAPP registers them
        UtilBase.setAppActivityClass(AppActivity.class);
        MyInfoFragment me = meTab();
        me.getView().findViewById(R.id.rl_my_disclaimer).performClick();
        // getNextStartedActivity takes started intents in order, so the second call sees the apps
        // page's intent.
        assertEquals(DisclaimerActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        me.getView().findViewById(R.id.rl_my_apps).performClick();
        assertEquals(AppActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionsAndOffersTheUpdate() throws Exception {
        // Registered before the about page opens so no update event is missed; unregistered before
        // the check.
        EventBus.getDefault().register(this);
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        String versions = ((TextView) about.findViewById(R.id.txt_version)).getText().toString();
        assertTrue(versions, versions.startsWith("应用版本：1.6.3.12\n"));
        about.findViewById(R.id.bt_detect_update).performClick();
        // The about page finishes itself after the update check, which is what the wait looks for.
        waitFor(about::isFinishing);
        EventBus.getDefault().unregister(this);
        // The first event received must have message type 1807.
        assertEquals(1807, updates.get(0).mMsgType);
    }

    @Subscribe
    public void onUpdate(AutoUpdateEvent event) {
        updates.add(event);
    }
}

package com.quamevan.player;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.altevia.player.db.film.FilmDBUtil;
import com.quamevan.player.activity.HomeActivity;
import com.quamevan.player.activity.UpdateDBActivity;
import com.quamevan.player.activity.VideoPlayActivity;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.discovery.local.GuideFragment;
import com.quamevan.player.updatedb.UpdateDBBase;
import com.quamevan.player.updatedb.UpdateDBManager;
import com.quamevan.player.updatedb.UpdateDBPresenter;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app from its launcher, as the manifest starts it (SuperPlayerAPP, UpdateDBActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SuperPlayerAPP.class)
public class AppStartTest {
    private Application app;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    @BeforeClass
    public static void startStubServer() throws Exception {
        // before the app is created: it asks the servers at once
        StubServer.startForTests();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the user allows what the splash asks for
        shadowOf(app).grantPermissions(UpdateDBPresenter.Companion.getPermissionArray());
        FilmDBUtil.resetSession(app);
    }

    /** The app's process ends with the test: its screens close and what it keeps for the process goes. */
    @After
    public void tearDown() throws Exception {
        // what is on its way to the main thread arrives before the next test's looper starts empty
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        for (ActivityController<? extends Activity> screen : screens) {
            screen.destroy();
        }
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
        UtilBase.setApplicationInterface(null);
        clear(UtilBase.class, "firstStart");
        clear(UpdateDBManager.class, "mInstance");
        // a post to the main thread dropped with the looper would hold the bus's main delivery for good
        clear(EventBus.class, "defaultInstance");
    }

    private static void clear(Class<?> type, String staticField) throws Exception {
        Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(0, screen);
        return screen.get();
    }

    /** Runs the services the app has started, as the system would (the splash starts the download service). */
    private void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
            service.startCommand(0, services.size() + 1);
            services.add(service);
        }
    }

    private Activity launch() throws Exception {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Runs the main looper and opens each activity started until one of the screen's class is on top. */
    private Activity runUntil(Activity top, Class<?> screen) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!screen.isInstance(top)) {
            assertTrue("no " + screen.getSimpleName() + ", on " + top, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            runStartedServices();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                top = start(next);
            }
            Thread.sleep(20);
        }
        return top;
    }

    private HomeActivity home(Activity splash) throws Exception {
        return (HomeActivity) runUntil(splash, HomeActivity.class);
    }

    /** Visible content of a page: list rows, a loaded web page or texts. */
    private static boolean hasContent(View view) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof RecyclerView) {
            return ((RecyclerView) view).getAdapter() != null && ((RecyclerView) view).getAdapter().getItemCount() > 0;
        }
        if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadedUrl() != null;
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().length() > 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasContent(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theLauncherUpdatesTheFilmDatabaseAndOpensHomeWhereEachTabShowsItsContent() throws Exception {
        assertTrue(app instanceof SuperPlayerAPP);
        Activity splash = launch();
        assertTrue(splash instanceof UpdateDBActivity);
        HomeActivity home = home(splash);
        assertTrue(splash.isFinishing());
        // the bundled database is extracted and brought to the stub's newest version
        assertEquals("3", UpdateDBBase.getDBVersion(app));
        assertTrue(FilmDBUtil.getRecommendCount() > 0);
        ViewPager pager = home.findViewById(R.id.home_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            waitFor("content of tab " + pager.getAdapter().getPageTitle(i),
                    () -> page.getView() != null && hasContent(page.getView()));
        }
    }

    private static Map<String, String> push() {
        Map<String, String> extra = new HashMap<>();
        extra.put("cmd", "play");
        extra.put("filmId", "f1001");
        extra.put("stageIndex", "1");
        return extra;
    }

    private void assertPlayScreenOpened() throws Exception {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            start(next);
        }
        Activity play = null;
        for (ActivityController<? extends Activity> screen : screens) {
            play = screen.get() instanceof VideoPlayActivity ? screen.get() : play;
        }
        TextView title = play.findViewById(R.id.video_play_title);
        waitFor("the pushed film's title", () -> title.getText().length() > 0);
        assertEquals("星际远航", title.getText().toString());
    }

    @Test
    public void aPushForAFilmOpensThePlayScreenOfTheRunningApp() throws Exception {
        home(launch());
        PushAgent.deliverNotificationClick(push());
        assertPlayScreenOpened();
    }

    @Test
    public void aPushForAFilmStartsTheAppThenOpensThePlayScreen() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // the process the push starts runs in the background, with no activity
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        PushAgent.deliverNotificationClick(push());
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateDBActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("f1001", start.getStringExtra("filmId"));
        home(start(start));
        assertPlayScreenOpened();
    }

    /** An audit build whose version the server has not released plays nothing: the guide shows. */
    @Test
    public void theAuditAnswerNoPlayShowsTheGuide() throws Exception {
        UtilBase.setPackageName("com.welnolio.player");
        Activity splash = launch();
        waitFor("guide", () -> ((UpdateDBActivity) splash).getSupportFragmentManager().findFragmentByTag("GUIDE") instanceof GuideFragment);
    }

    /** A failed step offers retry; cancel is refused while the film DB is empty, else it goes home. */
    @Test
    public void aFailedDownloadOffersRetryButCancelIsRefusedWhileTheFilmDatabaseIsEmpty() throws Exception {
        UpdateDBActivity splash = (UpdateDBActivity) launch();
        // before the update starts (a second after the splash): no film database yet
        EventBus.getDefault().post(new DownloadTaskEvent(1203, "timeout"));
        ShadowLooper.idleMainLooper();
        View retry = splash.getSupportFragmentManager().findFragmentByTag("retry").getView();
        assertTrue(((TextView) retry.findViewById(R.id.txt_retry_tip)).getText().toString().endsWith("timeout"));
        retry.findViewById(R.id.btn_retry_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.updatedb_cancel_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(retry.isShown());
        // the update goes on and leads home
        home(splash);
    }
}

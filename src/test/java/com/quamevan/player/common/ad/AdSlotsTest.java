/*
 * Runs the ad slots as the screens drive them. Provider holders are registered, the ad order and
 * settings are fetched from the stub server, and then each slot controller is shown into a
 * FrameLayout set as the activity's content. The shared callback records every action name that a
 * controller reports, so tests can check how a slot ended. Statistics reports reach the stub's
 * TjHandler, which collects them across tests, so each test first notes how many already exist.
 * Tests that replace RxJava schedulers rely on tearDown to restore them.
 */
package com.quamevan.player.common.ad;

import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtario.ad.XPandAdTest;
import com.quamevan.player.ad.R;
import com.quamevan.player.ad.bd.BDAdContainerHolder;
import com.quamevan.player.ad.bd.BDConstants;
import com.quamevan.player.ad.tortelix.YunGHolder;
import com.quamevan.player.ad.xpandsdk.XPandAdSdkHolder;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ad.controller.AdBaseController;
import com.quamevan.player.common.ad.controller.AdCallback;
import com.quamevan.player.common.ad.controller.QuitAdCtr;
import com.quamevan.player.common.ad.controller.SVItemAdCtr;
import com.quamevan.player.common.ad.controller.SplashAdCtr;
import com.quamevan.player.common.ad.controller.VideoLivePreAdCtr;
import com.quamevan.player.common.ad.controller.VideoPauseAdCtr;
import com.quamevan.player.common.ad.controller.VideoPreAdCtr;
import com.quamevan.player.common.ad.util.AdManager;
import com.tortelix.jhsdk.manager.AdViewSplashManager;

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
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import stubserver.TjHandler;

/**
 * The ad slots as the screens drive them: providers registered and started as SuperPlayerAPP does,
 * order and settings fetched as the splash screen does at first start (stub server: YUNG_AD,
 * BYTE_DANCE, XPAND_SDK for this client; XPAND_SDK, BYTE_DANCE for the hd build), then each slot
 * controller shown into a container.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSlotsTest {
    private Activity activity;
    private FrameLayout container;
    private final List<String> actions = new ArrayList<>();
    /**
     * The callback records the action names in order and returns null for every action.
     */
    private final AdCallback callback = (what, args) -> {
        actions.add(what);
        return null;
    };

    @Before
    public void setUp() throws Exception {
        XPandAdTest.startStubServer();
        Application app = RuntimeEnvironment.getApplication();
        UtilBase.setAppContext(app);
        loadAdSettings();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /** The mobile build's providers registered and started, order and settings fetched, as the app's start does. */
    public static void loadAdSettings() {
        UtilBase.setPackageName("com.mxkanba.player");
        UtilBase.setVersionCode(63);
        UtilBase.setVersionName("1.6.3.12");
        // Registered under the same names that the stub's ad order uses, so the fetched order maps
        // onto these holders.
        AdManager.adMap.put("YUNG_AD", new YunGHolder());
        AdManager.adMap.put("BYTE_DANCE", new BDAdContainerHolder());
        AdManager.adMap.put("XPAND_SDK", new XPandAdSdkHolder());
        // Runs the same sequence as app start: provider start-up, then fetching the order,
        // applying it, setting up slot state and reading each slot's info.
        AdBaseController.Companion.onAppCreate(RuntimeEnvironment.getApplication());
        AdManager.requestAdOrder();
        AdManager.applyAdOrder();
        AdManager.initAdState();
        AdManager.readAllAdInfo();
    }

    /** The settings loaded above put away, for the tests that run without ads. */
    public static void clearAdSettings() {
        // Drops the saved open state and the reserved settings that loadAdSettings left behind.
        AdManager.savedAdOpenState = null;
        AdBaseController.Companion.clearReservedAdSetting();
    }

    @After
    public void tearDown() {
        // Undoes the scheduler handlers that some tests install, so they do not carry over into
        // later tests.
        RxJavaPlugins.reset();
    }

    private static String texts(View view) {
        // Collects text depth first: a TextView gives its text plus a newline, a ViewGroup joins
        // its children's texts, and any other view gives an empty string.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    @Test
    public void splashShowsTheFirstProvidersAdCountsItsClickThenGoesOn() throws Exception {
        // Only reports added after this count belong to this test.
        int reports = TjHandler.received("ad").size();
        SplashAdCtr splash = SplashAdCtr.instance();
        assertTrue(splash.isEnable());
        splash.showAd(activity, container, callback);
        ShadowLooper.idleMainLooper();
        // The first provider in the mobile order fills the splash.
        assertTrue(texts(container).contains("Ad U99608"));

        ((ViewGroup) container.getChildAt(0)).performClick();
        // Advancing the looper by the splash display time lets its timeout fire, which removes the
        // view and reports onAdClosed.
        ShadowLooper.idleMainLooper(AdViewSplashManager.SHOW_MILLIS, TimeUnit.MILLISECONDS);
        assertEquals(0, container.getChildCount());
        assertEquals("onAdClosed", actions.get(actions.size() - 1));

        waitFor(() -> TjHandler.received("ad").size() > reports);
        // Index `reports` is the first report this test produced.
        TjHandler.Report report = TjHandler.received("ad").get(reports);
        assertEquals(1, report.logs.get("ad_location").getAsInt());
        assertEquals(1, report.logs.get("ad_tap_times").getAsInt());
    }

    @Test
    public void slotOffOrOutsideItsVersionsIsNotEnabled() {
        // The quit slot is switched off in the mobile build's settings.
        assertFalse(QuitAdCtr.instance().isEnable());
        UtilBase.setVersionCode(59); // below the live pre-roll's app_minver
        assertFalse(VideoLivePreAdCtr.instance().isEnable());
        // Version 59 still lies inside the pre-roll's range, so that slot stays enabled.
        assertTrue(VideoPreAdCtr.instance().isEnable());
    }

    @Test
    public void preRollEndsOrIsSkippedAndHandsBackToThePlayer() {
        TestScheduler clock = new TestScheduler();
        // The countdown's computation work goes to this TestScheduler, so time only moves when the
        // test advances it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        VideoPreAdCtr pre = VideoPreAdCtr.instance();
        pre.showAd(activity, container, callback);
        ShadowLooper.idleMainLooper();
        // triggerActions runs the tasks due at time zero, which set the first countdown text.
        clock.triggerActions();
        ShadowLooper.idleMainLooper();
        assertEquals("5s | Skip", ((TextView) container.findViewById(R.id.ad_timer)).getText().toString());
        // Advancing five seconds runs the countdown out, which removes the ad and hands play back.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(0, container.getChildCount());
        assertTrue(actions.contains("resumePlay"));

        actions.clear();
        pre.showAd(activity, container, callback);
        ShadowLooper.idleMainLooper();
        // Tapping the timer skips the ad at once, without advancing the clock.
        container.findViewById(R.id.ad_timer).performClick();
        assertEquals(0, container.getChildCount());
        assertTrue(actions.contains("resumePlay"));
    }

    @Test
    public void pauseAdOfTheHdBuildsFirstProviderShowsUntilClosed() throws Exception {
        UtilBase.setPackageName("com.mxkanba.player.hd");
        // The order and settings are fetched again for the hd package, where XPAND_SDK comes
        // first.
        AdManager.requestAdOrder();
        AdManager.applyAdOrder();
        AdManager.initAdState();
        AdManager.readAllAdInfo();
        new VideoPauseAdCtr().showAd(activity, container, callback);
        waitFor(() -> texts(container).contains("Film club"));
        container.findViewById(R.id.xpand_ad_close_btn).performClick();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void exitAdOfTheTvBuildThatCannotBeMadeIsReportedAsFailed() throws Exception {
        UtilBase.setPackageName("com.mxkanba.player.tv");
        AdManager.requestAdOrder();
        AdManager.applyAdOrder();
        AdManager.initAdState();
        AdManager.readAllAdInfo();
        // Trampoline runs the I/O work on the calling thread, so the failure is reported without a
        // background thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        int reports = TjHandler.received("ad").size();
        QuitAdCtr.instance().showAd(activity, container, callback);
        waitFor(() -> TjHandler.received("ad").size() > reports);
        TjHandler.Report report = TjHandler.received("ad").get(reports);
        // The exit slot reports location 5, with result 1 for the ad that could not be made.
        assertEquals(5, report.logs.get("ad_location").getAsInt());
        assertEquals(1, report.logs.get("ad_result").getAsInt());
    }

    @Test
    public void failingProviderFallsBackToTheNextInTheOrder() {
        // The jhsdk short-video slot is closed (YunGSvAdCreator), so ByteDance serves it.
        new SVItemAdCtr().showAd(activity, container, callback);
        ShadowLooper.idleMainLooper();
        // The title carries the ID of the provider that served the slot.
        assertEquals("Ad " + BDConstants.AD_ID_SMALL_VIDEO, ((TextView) container.findViewById(R.id.ad_title)).getText().toString());
    }
}

/*
 * Runs the ad SDK end to end against the stub server. setUp starts the stub, initialises
 * XPandAdAgent and lays out a container holding the image and title views the SDK binds into. load
 * creates an ad for a slot, binds it into the container as soon as it arrives, and blocks until
 * the listener has stored either data or an error. The listener also counts displays and clicks.
 * The tests compare the stub's per-ad tracking counters before and after, follow the intents that
 * clicks start, and check the stale-clock and empty-answer errors.
 */
package com.ixtario.ad;

import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtario.ad.core.XPandAdAgent;
import com.ixtario.ad.core.XPandAdCreator;
import com.ixtario.ad.core.XPandAdData;
import com.ixtario.ad.core.XPandErr;
import com.ixtario.ad.core.XpandAdListener;
import com.ixtario.ad.ui.WebActivity;
import com.ixtario.ad.util.ErrorCodes;
import com.mxkanba.player.R;
import com.welnolio.yilan.util.AdImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipInputStream;

import stubserver.AdHandler;
import stubserver.StubServer;

/**
 * The in-house ad SDK as the app drives it (XPandAdAgent.init, XPandAdCreator.create, bind on
 * load), against the stub ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class XPandAdTest {
    /**
     * Base of the landing pages the stub serves. Each ad's page is this plus its own name, such as
     * sp1.html.
     */
    private static final String RES = "http://api.ads-service.example/adxhomeclient/res/";
    private Application app;
    private FrameLayout container;
    private TextView title;
    /**
     * Written by the listener from SDK callbacks and polled by waitFor in load. load itself never
     * clears them.
     */
    private XPandAdData loaded;
    private XPandErr error;
    /**
     * Incremented by onAdDisplay and onAdClicked. They start at zero in each test because JUnit
     * makes a new instance per test.
     */
    private int displays;
    private int clicks;

    /**
     * Starts the stub server. FileProvider keeps the directories of its first use for good, and
     * each Robolectric test has new ones: they are forgotten.
     */
    public static void startStubServer() throws Exception {
        StubServer.startForTests();
        // The field is private and static, hence reflection and null as the instance. If the
        // support library renamed it, getDeclaredField would throw and every setUp would fail.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        startStubServer();
        app = RuntimeEnvironment.getApplication();
        // init runs before any XPandAdCreator is made, and again in every setUp on that test's new
        // application.
        XPandAdAgent.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        ImageView image = new ImageView(activity);
        // The SDK finds its views by these ids. The title checks read this TextView, which
        // bindViewData fills with the ad's title.
        image.setId(R.id.xpand_mcs_image);
        container.addView(image, new FrameLayout.LayoutParams(128, 72));
        title = new TextView(activity);
        title.setId(R.id.xpand_tcs_title);
        container.addView(title, new FrameLayout.LayoutParams(128, 40));
        activity.setContentView(container);
    }

    private void load(String slot) throws Exception {
        // Final so the anonymous listener can call bindViewData on it.
        final XPandAdCreator creator = new XPandAdCreator();
        creator.create(container.getContext(), slot, new XpandAdListener() {
            @Override
            public void onADLoaded(XPandAdData data) {
                loaded = data;
                // Binds into the container as soon as data arrives. The title checks in the tests
                // depend on this call.
                creator.bindViewData(container, true);
            }

            @Override
            public void onAdFailed(XPandErr err) {
                error = err;
            }

            @Override
            public void onAdClicked() {
                clicks++;
            }

            @Override
            public void onAdDisplay() {
                displays++;
            }

            @Override
            public Boolean onAdClosed() {
                return false;
            }
        }, new AdImageLoader());
        // Returns on the first outcome. A stored ad or error makes this true at once, so a second
        // load in the same test needs the field reset first, as the stale-clock test does with
        // error.
        waitFor(() -> loaded != null || error != null);
    }

    @Test
    public void adIsFetchedBoundExposedOnceAndClickOpensTheLandingPage() throws Exception {
        // The stub keeps counts per ad and event. Reading them first lets the test assert a rise
        // of exactly one, whatever earlier tests reported.
        int exposures = AdHandler.tracked("sp1", "exposure");
        int clicked = AdHandler.tracked("sp1", "click");
        load("YOUR_XPAND_AD_SP_ID");
        assertEquals("Film club", title.getText().toString());

        // The exposure is reported once and onAdDisplay fires once. After a redraw, a looper run
        // and 300 ms, the count has not grown, so redrawing does not report it again.
        waitFor(() -> AdHandler.tracked("sp1", "exposure") == exposures + 1);
        assertEquals(1, displays);
        container.invalidate();
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        assertEquals(exposures + 1, AdHandler.tracked("sp1", "exposure"));

        // A click on the container calls onAdClicked, reports a click to the stub and starts
        // WebActivity with the landing intent.
        container.performClick();
        assertEquals(1, clicks);
        waitFor(() -> AdHandler.tracked("sp1", "click") == clicked + 1);
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), landing.getComponent().getClassName());
        // Building WebActivity from that intent shows it loading RES plus sp1.html in its web
        // view.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, landing).setup().get();
        WebView web = page.findViewById(R.id.xpand_web_browser);
        assertEquals(RES + "sp1.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void deepLinkOpensTheInstalledAppElseTheLandingPage() throws Exception {
        // Nothing is installed for the ad's deep link, so the first click falls back to
        // WebActivity, with the landing page in the url extra.
        load("YOUR_XPAND_AD_REC_ID");
        container.performClick();
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(RES + "deep1.html", landing.getStringExtra("url"));

        ComponentName demo = new ComponentName("com.example.xpanddemo", "com.example.xpanddemo.FilmActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(demo);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("xpanddemo");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(demo, filter);
        container.performClick();
        assertEquals("xpanddemo://film/1", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void apkAdDownloadsAndOpensTheInstaller() throws Exception {
        int clicked = AdHandler.tracked("app1", "click");
        // Granted before the click. The download is written under the app's external files
        // directory.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        load("YOUR_XPAND_AD_PLAY_ID");
        container.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A one-element array lets the lambda store the intent it found while the variable stays
        // effectively final.
        Intent[] install = new Intent[1];
        // The installer intent appears only after the download, so this waits rather than reading
        // once.
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The intent's data names the file by its last path segment, resolved under the app's
        // Downloads directory.
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), install[0].getData().getLastPathSegment());
        try (ZipInputStream apk = new ZipInputStream(new FileInputStream(file))) {
            // The file is read as a zip. Its first entry is AndroidManifest.xml, whose first line
            // names the demo package.
            assertEquals("AndroidManifest.xml", apk.getNextEntry().getName());
            assertTrue(new Scanner(apk).nextLine().contains("com.example.xpanddemo"));
        }
        waitFor(() -> AdHandler.tracked("app1", "click") == clicked + 1);
    }

    @Test
    public void requestSignedWithAStaleClockIsRefusedAndTheClockFetchedAgain() throws Exception {
        // The stored server clock is set an hour behind and marked as just fetched, so the next
        // request is signed with the stale time.
        XPandAdAgent.setServerTime(System.currentTimeMillis() - 3600000L);
        XPandAdAgent.setLastGetTime(System.currentTimeMillis());
        load("YOUR_XPAND_AD_SP_ID");
        // The stub refuses it with code 112, and the SDK clears its server time to 0.
        assertEquals(112, error.code);
        assertEquals(0L, (long) XPandAdAgent.getServerTime());

        error = null;
        // error was reset first; otherwise waitFor in load would return at once. This time the ad
        // loads and binds its title.
        load("YOUR_XPAND_AD_SP_ID");
        assertEquals("Film club", title.getText().toString());
    }

    @Test
    public void emptyAnswerReachesTheListenerAsAnError() throws Exception {
        load("NO_SUCH_SLOT");
        // An empty answer for an unknown slot arrives through onAdFailed with ERR_RETURN, not as a
        // loaded ad.
        assertEquals(ErrorCodes.ERR_RETURN, error.code);
    }
}

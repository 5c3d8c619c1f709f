/*
 * Starts the ad module's DownUtil service and AdActivity by Intent and checks what comes out: the
 * installer Intent, the tracking hits that AdHandler counts, the URL the WebView loaded and the
 * failure broadcast. The APK tests take startStubServer from XPandAdTest and point click_url and
 * the report lists at it.
 */
package com.tortelix.ad.module;

import static com.ixtario.ad.XPandAdTest.startStubServer;
import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tortelix.ad.model.ADEntity;
import com.tortelix.ad.util.download.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import stubserver.AdHandler;

@RunWith(RobolectricTestRunner.class)
/**
 * The ad module's screens as an ad SDK starts them, by Intent.
 */
public class AdModuleTest {
    /**
     * A one-URL report list for event ev with ad=module1, read back by
     * AdHandler.tracked("module1", ev).
     */
    private static List<String> track(String ev) {
        return Collections.singletonList("http://api.ads-service.example/adxhomeclient/track?ev=" + ev + "&ad=module1");
    }

    /** Starts the download service for the ad as its SDK does and returns the installer Intent it starts. */
    private static Intent downloadAndInstall(ADEntity entity) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The entity goes into a Bundle under "AD_ENTITY", which goes under the extra "test". The
        // service is then created and given one start command (flags 0, startId 1).
        Bundle bundle = new Bundle();
        bundle.putParcelable("AD_ENTITY", entity);
        Robolectric.buildService(DownUtil.class, new Intent(app, DownUtil.class).putExtra("test", bundle)).create().startCommand(0, 1);
        // A one-element array lets the lambda hand out the Intent; getNextStartedActivity removes
        // each Intent it returns, so the first non-null one is kept.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        return install[0];
    }

    @Test
    public void apkIsDownloadedReportedAndHandedToTheInstaller() throws Exception {
        startStubServer();
        ADEntity entity = new ADEntity();
        entity.app_name = "Demo app";
        entity.click_url = "http://api.ads-service.example/adxhomeclient/res/app1.apk";
        entity.report_startdown = track("startdown");
        entity.report_downsucc = track("downsucc");
        entity.report_startinstall = track("startinstall");
        Intent install = downloadAndInstall(entity);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installed file is named app_name plus ".apk".
        assertEquals("Demo app.apk", install.getData().getLastPathSegment());
        // startinstall is polled because it can arrive after the installer Intent is seen.
        waitFor(() -> AdHandler.tracked("module1", "startinstall") == 1);
        assertEquals(1, AdHandler.tracked("module1", "startdown"));
        assertEquals(1, AdHandler.tracked("module1", "downsucc"));
    }

    @Test
    public void apkOfAnAdWithoutNameOrTitleIsHandedToTheInstaller() throws Exception {
        startStubServer();
        ADEntity entity = new ADEntity();
        entity.click_url = "http://api.ads-service.example/adxhomeclient/res/app1.apk";
        // With neither name nor title, the file name is the MD5 of click_url plus ".apk".
        assertEquals(Utils.computeMD5(entity.click_url) + ".apk", downloadAndInstall(entity).getData().getLastPathSegment());
    }

    @Test
    public void webAdShowsItsPageAndAVideoAdWithoutDataFails() {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://api.ads-service.example/adxhomeclient/res/sp1.html";
        AdActivity page = Robolectric.buildActivity(AdActivity.class,
                new Intent(app, AdActivity.class).putExtra(AdActivity.URL, url)).setup().get();
        // Found by position: child 0 of the content FrameLayout is a LinearLayout whose child 1 is
        // the WebView.
        LinearLayout column = (LinearLayout) ((FrameLayout) shadowOf(page).getContentView()).getChildAt(0);
        assertEquals(url, shadowOf((WebView) column.getChildAt(1)).getLastLoadedUrl());

        AdActivity video = Robolectric.buildActivity(AdActivity.class,
                new Intent(app, AdActivity.class).putExtra(AdActivity.TYPE, AdActivity.TYPE_MEDIA)).setup().get();
        // A media ad with no data finishes during setup, and its last broadcast is ACTION_FAILURE.
        assertTrue(video.isFinishing());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("ACTION_FAILURE", broadcasts.get(broadcasts.size() - 1).getAction());
    }
}

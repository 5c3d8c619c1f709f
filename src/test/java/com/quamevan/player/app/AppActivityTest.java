package com.quamevan.player.app;

import static com.quamevan.player.filter.FilmDbRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.activity.AppActivity;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.CacheSettingUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.RecAppHandler;
import stubserver.StubServer;

/**
 * From AppActivity: the stub's recommended apps are listed; a download shows its progress,
 * pauses and resumes into the same file (damaged there, it fails the MD5 check and is retried) and
 * ends installable (MD5 checked, the installer opened);
 * once the package is installed the button opens it and the install is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void downloadsPausesResumesAndOpens() throws Exception {
        StubServer.startForTests();
        Application app = RuntimeEnvironment.getApplication();
        UtilBase.setAppContext(app);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        new CacheSettingUtil(app).setDefaultPathForCache(app); // as the start (UpdateDBPresenter) does
        // The system binds the service as declared in the manifest.
        RecommendAppManagerService service = Robolectric.setupService(RecommendAppManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RecommendAppManagerService.class), service.onBind(null));

        AppActivity activity = Robolectric.setupActivity(AppActivity.class);
        RecyclerView list = activity.findViewById(R.id.rcy_rec_apps);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("影评笔记", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("下载", button(list).getText());

        button(list).performClick();
        RecAppInfo info = new RecAppInfo();
        info.id = 101;
        waitFor(() -> stateOf(service, info) == com.lidroid.xutils.http.HttpHandler.State.LOADING);
        button(list).performClick();
        waitFor(() -> "恢复".equals(button(list).getText()));
        File apk = new File(IAppDownloadService.Stub.asInterface(service.onBind(null)).getDownloadInfo(info).targetPath);
        long paused = apk.length();
        assertTrue(paused > 0 && paused < 600000);

        // Damaged while paused: the resumed file fails its MD5 check and goes; 重试 downloads again.
        Files.write(apk.toPath(), new byte[(int) paused]);
        button(list).performClick();
        waitFor(() -> "重试".equals(button(list).getText()));
        assertFalse(apk.exists());
        button(list).performClick();
        waitFor(() -> "安装".equals(button(list).getText()));
        assertTrue(apk.length() > 600000);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), installer.getData());
        // The finished row's view, bound again for the app never downloaded, shows no progress.
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(list.getChildViewHolder(list.getChildAt(0)), 1);
        assertEquals(0, (int) ReflectionHelpers.getField(button(list), "progress"));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.filmnotes";
        installed.versionCode = 3;
        shadowOf(app.getPackageManager()).installPackage(installed);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.filmnotes")));
        list.getAdapter().notifyDataSetChanged();
        waitFor(() -> "打开".equals(button(list).getText()));
        waitFor(() -> !RecAppHandler.installReports().isEmpty());
        Map<String, String> report = RecAppHandler.installReports().get(0);
        assertTrue(report.get("params").contains("com.example.filmnotes"));
    }

    /** The first row's button (a changed row is bound to a new view). */
    private static ProgressTextButton button(RecyclerView list) {
        return list.getChildAt(0).findViewById(R.id.download_btn);
    }

    private static com.lidroid.xutils.http.HttpHandler.State stateOf(RecommendAppManagerService service, RecAppInfo app) throws Exception {
        RecAppInfo held = IAppDownloadService.Stub.asInterface(service.onBind(null)).getDownloadInfo(app);
        return held == null ? null : held.downloadState;
    }
}

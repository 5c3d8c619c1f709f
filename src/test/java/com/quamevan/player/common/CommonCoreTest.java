/*
 * Exercises helpers of the common module under Robolectric. It covers audit state by package name
 * and saved answer, typed shared preferences, the first-start flag, formatting of sizes,
 * durations, counts and days, the network type taken from the active network info, and file write,
 * read, delete and name parsing. Before each test, setUp hands UtilBase the application context
 * and version code 63.
 */
package com.quamevan.player.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CommonCoreTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        UtilBase.setAppContext(context);
        UtilBase.setVersionCode(63);
    }

    @Test
    public void auditStateFollowsTheSavedAnswerOnlyInTheAuditBuild() {
        // The mobile package name never reports audit state, while the other package reports it as
        // long as nothing has been saved.
        UtilBase.setPackageName("com.mxkanba.player");
        assertFalse(UtilBase.isAuditState());
        UtilBase.setPackageName("com.welnolio.player");
        assertTrue(UtilBase.isAuditState());
        // saved as UpdateDBActivity saves the server's answer
        SharedPreferencesUtil.instance("AuditState").saveData(context, "AuditState", true);
        assertFalse(UtilBase.isAuditState());
    }

    @Test
    public void preferencesKeepEachTypeUntilRemoved() {
        SharedPreferencesUtil sp = SharedPreferencesUtil.instance(States.spFileNameForUrgeUpdate);
        sp.saveData(context, "film1", 5L);
        sp.saveData(context, "name", "x");
        // getData returns the type of its default, so the long default yields the stored Long.
        assertEquals(5L, (long) sp.getData(context, "film1", 0L));
        assertEquals("x", sp.getData(context, "name", ""));
        // Robolectric gives each test empty preferences, so exactly the two keys saved above are
        // present.
        assertEquals(2, sp.getAll(context).size());
        sp.removeKey(context, "film1");
        assertFalse(sp.isContainsKey(context, "film1"));
        // After removal, the supplied default of 7 comes back.
        assertEquals(7, (int) sp.getData(context, "film1", 7));
    }

    @Test
    public void firstStartHoldsForTheWholeFirstRunAndWritesFirstLaunch() {
        // The flag stays true on repeated calls within the same run, even though FIRST_LAUNCH has
        // already been stored as false.
        assertTrue(UtilBase.isFirstStart());
        assertTrue(UtilBase.isFirstStart());
        assertFalse(SharedPreferencesUtil.getVersionSharedPreferences(context).getBoolean("FIRST_LAUNCH", true));
    }

    @Test
    public void formatsSizesTimesAndDays() {
        assertEquals("512B", TextUtil.formatSize(512));
        // 1536 bytes divided by 1024 is 1.5, so the value is shown in KB with one decimal.
        assertEquals("1.5KB", TextUtil.formatSize(1536));
        // 2L << 30 is 2 × 2^30 bytes, which is exactly 2.0GB.
        assertEquals("2.0GB", StringEncodeFunction.byte2String(2L << 30));
        // 65 seconds are 1 minute and 5 seconds, each padded to two digits.
        assertEquals("01:05", StringEncodeFunction.secToTime(65));
        // 3661000 ms are 3661 s, which is 1 h, 1 min and 1 s, so hours appear as a third field.
        assertEquals("01:01:01", TextUtil.formatPlayTime(3661000));
        // 12345 divided by 10000 (万) is about 1.2.
        assertEquals("1.2万", TextUtil.getChineseNumber(12345));
        long now = System.currentTimeMillis();
        assertEquals("今天", StringEncodeFunction.DateTime2DayString2(now));
        // 86400000 ms are 24 hours, so one day back gives the yesterday label.
        assertEquals("昨天", StringEncodeFunction.DateTime2DayString2(now - 86400000L));
        // An eight-digit yyyyMMdd stage name is cut to month and day, while a name that is not a
        // date passes through unchanged.
        assertEquals("05-03", TextUtil.formatStageDateName("20190503"));
        assertEquals("第1期", TextUtil.formatStageDateName("第1期"));
    }

    @Test
    public void networkTypeTellsWifiMobileAndDisconnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow ConnectivityManager reports whatever NetworkInfo is set here as the active
        // network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetUtil.Companion.isWIFIAvailable());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetUtil.TYPE_MOBILE, NetUtil.Companion.getNetworkType());
        assertFalse(NetUtil.Companion.isWIFIAvailable());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        assertEquals(NetUtil.TYPE_DISCONNECTED, NetUtil.Companion.getNetworkType());
        // With no active network info at all, no network counts as available.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetUtil.Companion.isNetworkAvailable());
    }

    @Test
    public void filesRoundTripAndNameParts() throws Exception {
        String path = UtilBase.getFilesDir() + "ad_order.json";
        FileUtils.writeStringTo(path, "{\"order\":[]}");
        assertEquals("{\"order\":[]}", FileUtils.readFile(path));
        assertTrue(FileUtils.fileIsExists(path));
        FileUtils.deleteFile(path);
        assertFalse(new File(path).exists());
        assertEquals("m3u8", FileUtils.getExtName("/a/b/index.m3u8"));
        assertEquals("index", FileUtils.getFileNameNoExt("/a/b/index.m3u8"));
    }
}

package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.api.retrofit.RetrofitApi;
import com.quamevan.player.common.api.retrofit.RetrofitClient;
import com.quamevan.player.common.api.retrofit.RetrofitService;
import com.quamevan.player.autoupdate.mgr.AutoUpdateManager;
import com.quamevan.player.autoupdate.mgr.UpdateConstant;
import com.quamevan.player.autoupdate.mgr.UpdateInfo;
import com.quamevan.player.common.contactus.ContactParser;
import com.quamevan.player.common.contactus.ContactResultBack;
import com.quamevan.player.common.download.HttpConnectionUtil;
import com.quamevan.player.common.widget.NoticeInfo;
import com.quamevan.player.updatedb.UpdateDBInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.tukaani.xz.XZInputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The stub server's path groups, reached through the app's own clients by way of the setting. */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {
    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.startForTests();
    }

    @Before
    public void setUpApp() {
        UtilBase.setAppContext(RuntimeEnvironment.getApplication());
        UtilBase.setPackageName("com.mxkanba.player");
        UtilBase.setVersionCode(63);
        UtilBase.setVersionName("1.6.3.12");
    }

    private static RetrofitService api() {
        return RetrofitClient.Companion.getApiRetInstance().create(RetrofitService.class);
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static String get(String url) {
        return ((String) HttpConnectionUtil.downloadString(url, "GET", null).mRetValue).trim();
    }

    @Test
    public void auditAllowsPlayUnlessTheAppIsNewerThanItsReleasedVersion() throws Exception {
        assertTrue(json(api().checkAudit("Android", "com.mxkanba.player", "1.6.3.12", "mobile_guanfang").execute().body())
                .get("allow_play").getAsBoolean());
        assertFalse(json(api().checkAudit("Android", "com.mxkanba.player", "1.6.10.0", "mobile_guanfang").execute().body())
                .get("allow_play").getAsBoolean());
    }

    @Test
    public void eachNoticeReachesADeviceOnce() throws Exception {
        NoticeInfo first = new Gson().fromJson(api().getNoticeUrl("1", "0", "1.6.3.12", "imei-a", "1000", "android").execute().body(), NoticeInfo.class);
        NoticeInfo second = new Gson().fromJson(api().getNoticeUrl("1", "0", "1.6.3.12", "imei-a", "1000", "android").execute().body(), NoticeInfo.class);
        NoticeInfo third = new Gson().fromJson(api().getNoticeUrl("1", "0", "1.6.3.12", "imei-a", "1000", "android").execute().body(), NoticeInfo.class);
        assertEquals(1, first.getData().getId());
        assertEquals(2, second.getData().getId());
        assertEquals(1, third.getCode());
        assertTrue(get(first.getData().getNoticeUrl()).contains("<html>"));
        assertEquals(1, new Gson().fromJson(api().getNoticeUrl("1", "0", "1.6.3.12", "imei-b", "1000", "android").execute().body(),
                NoticeInfo.class).getData().getId());
    }

    @Test
    public void funcInfoAndPromotedAppAreFilledFromTheRequestAndTheReleasedVersions() throws Exception {
        String novel = json(api().getNovelUrl("home_novel", "android", "com.mxkanba.player", "chan7", "1.6.3.12").execute().body())
                .get("data").getAsString();
        assertTrue(novel, novel.startsWith("https://novel.example/?channel_id=chan7&pkg=com.mxkanba.player"));
        JsonObject promote = json(api().getPromoteInfo().execute().body()).getAsJsonObject("data");
        assertTrue(promote.get("url").getAsString().endsWith("/soso_player-12.apk"));
    }

    @Test
    public void rankingCountsThePlayReportsReceived() throws Exception {
        String[][] plays = {{"stubtest-b", "0"}, {"stubtest-a", "0"}, {"stubtest-b", "0"}, {"stubtest-c", "1"}};
        final CountDownLatch answered = new CountDownLatch(plays.length);
        for (String[] play : plays) {
            Map<String, Object> logs = new TreeMap<>();
            logs.put("film_id", play[0]);
            logs.put("isLive", play[1]);
            RetrofitClient.Companion.reportTj("playurl", logs, new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if ("OK".equals(response.body())) answered.countDown();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
        }
        awaitMain(answered);
        String ranking = RetrofitClient.Companion.getRankingData("phb", Collections.<String, Object>singletonMap("top_type", 1));
        StringBuilder mine = new StringBuilder();
        for (Object film : json(ranking).getAsJsonArray("data_list")) {
            JsonObject item = (JsonObject) film;
            if (item.get("film_id").getAsString().startsWith("stubtest-")) {
                mine.append(item.get("film_id").getAsString()).append('=').append(item.get("play_count").getAsInt()).append(' ');
            }
        }
        assertEquals("stubtest-b=2 stubtest-a=1 ", mine.toString());
        assertEquals(403, UtilBase.getTJService().report("playurl", 3, 1L, "bad sign", "{}").execute().code());
    }

    @Test
    public void filmDbUpdateJoinsTheIncrementsAboveTheClientsVersion() throws Exception {
        UpdateDBInfo info = new UpdateDBInfo();
        info.Parse(get(RetrofitApi.INSTANCE.getUPDATEDB_URL() + "1&channel=1000"));
        assertEquals("append", info.mUpdatemode);
        assertEquals(3, info.mCurVersion);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "update.xz");
        assertTrue(HttpConnectionUtil.downloadFile(info.mLink, file.getPath(), "GET", null));
        assertTrue(FileFunction.MD5(file.getPath()).equalsIgnoreCase(info.mMD5));
        String sql = new Scanner(new XZInputStream(new FileInputStream(file)), "UTF-8").useDelimiter("\\A").next();
        assertTrue(sql.contains("'f1005'"));
        JsonArray list = json(get("http://updates.example/api/scrapy_update.json")).getAsJsonArray("list");
        assertEquals(info.mLink, list.get(1).getAsJsonObject().get("url").getAsString()); // from version 1
    }

    @Test
    public void aNewerAppVersionComesWithItsApkAndMd5() {
        UpdateInfo info = new UpdateInfo();
        assertEquals(UpdateConstant.CHECK_UPDATE_NEWVERSION, AutoUpdateManager.checkIsNewVersion(RuntimeEnvironment.getApplication(), info));
        assertEquals(64, info.m_nAppcode);
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "update.apk");
        assertTrue(HttpConnectionUtil.downloadFile(info.m_strUrl, apk.getPath(), "GET", null));
        assertFalse(FileFunction.fileIsExpire(apk.getPath(), info.m_strMD5));
        UtilBase.setVersionCode(64);
        assertEquals(UpdateConstant.CHECK_UPDATE_ALREADYNEWVERSION, AutoUpdateManager.checkIsNewVersion(RuntimeEnvironment.getApplication(), info));
    }

    private static int contactGroups(String url) throws Exception {
        final ContactParser parser = new ContactParser();
        final CountDownLatch done = new CountDownLatch(1);
        parser.setCallBack(new ContactResultBack() {
            @Override
            public void onResult(int ret, String msg) {
                done.countDown();
            }
        });
        parser.parse(url);
        awaitMain(done);
        return parser.getContactList().getCount();
    }

    /** Runs the main looper (where the clients' callbacks arrive) until the latch is down. */
    private static void awaitMain(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 100 && latch.getCount() > 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, latch.getCount());
    }

    @Test
    public void helpPagesContactGroupsAndShareConfig() throws Exception {
        assertTrue(get(RetrofitApi.INSTANCE.getHelp_webview_url()).contains("<html>"));
        assertEquals(2, contactGroups("http://files.example/contact_ss/contact_qq_group.json"));
        assertEquals(1, contactGroups("https://assets.example/contact_ss/audit/contact_qq_group.json"));
        JsonObject share = json(get("https://share-config.example/contact_ss/share_info_hd.json"));
        assertTrue(share.get("share_url").getAsString().endsWith("/wmplayer_mobile-64.apk"));
    }
}

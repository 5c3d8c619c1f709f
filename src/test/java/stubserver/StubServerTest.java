package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quamevan.player.common.api.retrofit.RetrofitApi;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.tukaani.xz.XZInputStream;

/** The stub server's path groups, reached through the app's own URLs and clients via the setting. */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {
    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.startForTests();
    }

    private static byte[] get(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    @Test
    public void filmDbUpdateJoinsTheIncrementsAboveTheClientsVersion() throws Exception {
        JsonObject info = JsonParser.parseString(new String(get(RetrofitApi.INSTANCE.getUPDATEDB_URL() + "1&channel=1000"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("append", info.get("updatemode").getAsString());
        assertEquals(2, info.get("new_version").getAsInt());
        byte[] file = get(info.get("url").getAsString());
        assertEquals(info.get("md5").getAsString(), StubServer.md5(file));
        String sql = new Scanner(new XZInputStream(new ByteArrayInputStream(file)), "UTF-8").useDelimiter("\\A").next();
        assertTrue(sql.contains("'f1005'"));
    }
}

package com.quamevan.player.discovery.live;

import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.live.SyncLiveChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Live TV against the stub: the JS plugins, the channel list, the picker, live play. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    @Before
    public void setUp() throws Exception {
        StubServer.startForTests();
        UtilBase.setAppContext(RuntimeEnvironment.getApplication());
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    /** The stub's newer live plugin replaces the bundled one; its parse plugin fails the MD5 check. */
    @Test
    public void newerPluginReplacesBundledBadMd5KeepsOld() throws Exception {
        SyncLiveChannel.init(RuntimeEnvironment.getApplication());
        String served = read("stubs/data/live/plugins/live.js");
        long end = System.currentTimeMillis() + 20000;
        while (!served.equals(SyncLiveChannel.readPlugin("live"))) {
            assertTrue("live plugin not replaced", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        assertEquals(read("src/main/res/raw/parse.js"), SyncLiveChannel.readPlugin("parse"));
    }
}

/*
 * Checks the local video proxy against an encrypted stream that the stub serves. A
 * VideoProxyServer bound to a free port runs on PlayProxyManager's executor, and its listener
 * hands either the bound socket or an error code to a queue. The playlist and segments are then
 * fetched through the proxy and compared with the plain segment file, including through a ranged
 * request.
 */
package com.me.jpacg.videoproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The local proxy in front of an encrypted m3u8 that the stub serves. */
@RunWith(RobolectricTestRunner.class)
public class VideoProxyServerTest {

    @Test
    public void servesThePlaylistAndDecryptsTheSegmentsWithItsKey() throws Exception {
        StubServer.startForTests();
        final BlockingQueue<Object> created = new LinkedBlockingQueue<>();
        // Port 0 lets the system choose; the chosen port is read from the socket the listener
        // receives.
        VideoProxyServer server = new VideoProxyServer(0, new PlayProxyManager.ProxyListener() {
            @Override
            public void onProxyServerCreated(ServerSocket socket) {
                created.add(socket);
            }

            @Override
            public void onProxyError(int code, String msg) {
                // An error code lands in the same queue, so the ServerSocket cast below throws at
                // once instead of the poll waiting out its 10 s.
                created.add(code);
            }
        });
        server.setPlayUrl("http://video.example/secret/index.m3u8");
        PlayProxyManager.Companion.getPlayProxyService().submit(server);
        String proxy = "http://127.0.0.1:" + ((ServerSocket) created.poll(10, TimeUnit.SECONDS)).getLocalPort() + "/hello/";

        String playlist = new String(read(proxy + "index.m3u8"), StandardCharsets.UTF_8);
        assertTrue(playlist.contains("#EXT-SECRET-KEY:") && playlist.contains("seg0.ts"));
        byte[] plain = Files.readAllBytes(Paths.get("stubs/data/video/secret/seg0.ts"));
        // Fetched straight from the stub, the segment differs from the plain file; fetched through
        // the proxy, it matches.
        assertFalse(Arrays.equals(plain, read("http://video.example/secret/seg0.ts")));
        assertArrayEquals(plain, read(proxy + "seg0.ts"));
        URLConnection range = new URL(proxy + "seg0.ts").openConnection();
        // bytes=20- asks for everything from offset 20, so the answer must equal the plain bytes
        // after the first 20.
        range.setRequestProperty("Range", "bytes=20-");
        assertArrayEquals(Arrays.copyOfRange(plain, 20, plain.length), read(range));
        server.close();
    }

    private static byte[] read(String url) throws Exception {
        return read(new URL(url).openConnection());
    }

    private static byte[] read(URLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}

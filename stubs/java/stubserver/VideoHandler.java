package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import fi.iki.elonen.NanoHTTPD.Response;

/**
 * video.example: the files under video/ (playlists and segments; Range requests honoured). A
 * segment listed by a playlist of its folder that carries #EXT-SECRET-KEY (Base64 key) and
 * #EXT-SECRET-KEY-INDEX tags is served encrypted: byte n XORed with key[(index + n) % key length].
 */
public class VideoHandler {
    private final StubServer server;

    private VideoHandler(StubServer server) {
        this.server = server;
    }

    public static void register(StubServer server) {
        server.handle("video.example", "/", new VideoHandler(server)::file);
    }

    Response file(StubServer.Request request) throws Exception {
        File file = server.data("video" + request.path);
        if (request.path.contains("..") || !file.isFile()) {
            return StubServer.text(Response.Status.NOT_FOUND, "no such video");
        }
        byte[] content = StubServer.readBytes(file);
        if (file.getName().endsWith(".m3u8")) {
            return StubServer.bytes(request, content, "application/vnd.apple.mpegurl");
        }
        File[] playlists = file.getParentFile().listFiles((dir, name) -> name.endsWith(".m3u8"));
        for (File playlist : playlists == null ? new File[0] : playlists) {
            String key = null;
            int index = 0;
            boolean listed = false;
            for (String line : new String(StubServer.readBytes(playlist), StandardCharsets.UTF_8).split("\n")) {
                line = line.trim();
                if (line.startsWith("#EXT-SECRET-KEY:")) key = line.substring("#EXT-SECRET-KEY:".length());
                if (line.startsWith("#EXT-SECRET-KEY-INDEX:")) index = Integer.parseInt(line.substring("#EXT-SECRET-KEY-INDEX:".length()));
                if (line.equals(file.getName())) listed = true;
            }
            if (key != null && listed) {
                byte[] keyBytes = Base64.getDecoder().decode(key);
                for (int n = 0; n < content.length; n++) {
                    content[n] ^= keyBytes[(index + n) % keyBytes.length];
                }
            }
        }
        return StubServer.bytes(request, content, "video/mp2t");
    }
}

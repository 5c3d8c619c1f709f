package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * video.example/SOURCE/FILM/PAGE: the film page of a source of pages/sources.json, listing a
 * &lt;video data-quality="Q" src="LINK"&gt; for each quality of that source. A link plays the
 * clip of video/clip, named after the page and quality (v=SOURCE/FILM/PAGE/Q); a page of
 * pages/links.json links to the address that file gives it instead (video.example/gone/...: nowhere;
 * video.example/secret/index.m3u8: the encrypted playlist). A file of video/ at that path is served
 * as it is (a direct download).
 */
public class FilmPageHandler {
    private final StubServer server;

    private FilmPageHandler(StubServer server) {
        this.server = server;
    }

    public static void register(StubServer server) throws Exception {
        FilmPageHandler handler = new FilmPageHandler(server);
        for (String source : server.readJson("pages/sources.json", JsonObject.class).keySet()) {
            server.handle("video.example", "/" + source + "/", handler::page);
        }
    }

    Response page(StubServer.Request request) throws Exception {
        File file = server.data("video" + request.path);
        if (!request.path.contains("..") && file.isFile()) {
            return StubServer.bytes(request, StubServer.readBytes(file), "video/mp4");
        }
        String page = request.path.substring(1);
        String source = page.substring(0, page.indexOf('/'));
        JsonArray qualities = server.readJson("pages/sources.json", JsonObject.class).getAsJsonArray(source);
        JsonObject links = server.readJson("pages/links.json", JsonObject.class);
        String link = links.has(page) ? links.get(page).getAsString() : "http://video.example/clip/index.m3u8?v=";
        StringBuilder html = new StringBuilder("<html><body>\n");
        for (JsonElement quality : qualities) {
            html.append("<video data-quality=\"").append(quality.getAsString()).append("\" src=\"").append(link).append(page).append('/').append(quality.getAsString())
                    .append("\"></video>\n");
        }
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", html.append("</body></html>\n").toString());
    }
}

package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * The short-URL service mrw.so: /api.php?url=LONG&format=json&key=K answers {"url": short, "err": ""}
 * with a short URL it makes for the long one (the same one each time); /CODE redirects to the long
 * URL. No url or no key: {"url": "", "err": ...}.
 */
public class ShortUrlHandler {
    public static final String HOST = "mrw.so";
    private final List<String> longUrls = new ArrayList<>();

    public static void register(StubServer server) {
        ShortUrlHandler shortUrls = new ShortUrlHandler();
        server.handle(HOST, "/api.php", shortUrls::create);
        server.handle(HOST, "/", shortUrls::open);
    }

    synchronized Response create(StubServer.Request request) {
        String url = request.param("url", ""), key = request.param("key", "");
        JsonObject answer = new JsonObject();
        if (url.isEmpty() || key.isEmpty()) {
            answer.addProperty("url", "");
            answer.addProperty("err", url.isEmpty() ? "url missing" : "key missing");
        } else {
            if (!longUrls.contains(url)) longUrls.add(url);
            answer.addProperty("url", "http://" + HOST + "/" + Integer.toString(longUrls.indexOf(url) + 1, 36));
            answer.addProperty("err", "");
        }
        return StubServer.json(answer);
    }

    synchronized Response open(StubServer.Request request) {
        String code = request.path.substring(1);
        int index = code.matches("[0-9a-z]{1,6}") ? Integer.parseInt(code, 36) - 1 : -1;
        if (index < 0 || index >= longUrls.size()) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no such short URL");
        }
        Response response = NanoHTTPD.newFixedLengthResponse(Response.Status.REDIRECT, "text/plain", "");
        response.addHeader("Location", longUrls.get(index));
        return response;
    }
}

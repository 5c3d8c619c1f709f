package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fi.iki.elonen.NanoHTTPD.Response;

/**
 * The in-house ad server of com.ixtario.ad, on api.ads-service.example and debug.api.ads-service.example:
 * adxhomeclient/gettime answers the server clock ({"c":0,"t":ms}); adxhomeclient/getad takes the
 * SDK's request (JSON: adid = slot, aid = app key, sig = MD5(aid + adid + minute of the clock)) and
 * answers the next ad of ads/ads.json held for that slot, in turn, with extck/ctck tracking URLs
 * for it; no answer (204) when the slot has none, c 112 when the signature is not of the minute
 * before, of or after the clock. adxhomeclient/track?ev=EVENT&ad=ID counts each report; adxhomeclient/res/ serves
 * ads/res/ files and the APK of each ad with an apk_package (res/ID.apk, a zip naming that package,
 * built by the stub).
 */
public class AdHandler {
    public static final String HOST = "api.ads-service.example";
    private static final Map<String, Integer> tracked = new HashMap<>();
    private final StubServer server;
    private final Map<String, Integer> served = new HashMap<>();

    private AdHandler(StubServer server) {
        this.server = server;
    }

    public static void register(StubServer server) {
        AdHandler ads = new AdHandler(server);
        for (String host : new String[]{HOST, "debug." + HOST}) {
            server.handle(host, "/adxhomeclient/gettime", ads::time);
            server.handle(host, "/adxhomeclient/getad", ads::ad);
            server.handle(host, "/adxhomeclient/track", ads::track);
            server.handle(host, "/adxhomeclient/res/", ads::res);
        }
    }

    /** How many reports of event ev the ad with this id has had. */
    public static synchronized int tracked(String id, String ev) {
        Integer count = tracked.get(id + "/" + ev);
        return count == null ? 0 : count;
    }

    Response time(StubServer.Request request) {
        JsonObject answer = new JsonObject();
        answer.addProperty("c", 0);
        answer.addProperty("t", System.currentTimeMillis());
        return StubServer.json(answer);
    }

    synchronized Response ad(StubServer.Request request) throws Exception {
        JsonObject query = JsonParser.parseString(request.body).getAsJsonObject();
        String slot = query.get("adid").getAsString();
        String sign = query.get("aid").getAsString() + slot;
        long minute = System.currentTimeMillis() / 60000;
        boolean signed = false;
        for (long m = minute - 1; m <= minute + 1; m++) {
            signed |= StubServer.md5((sign + m).getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(query.get("sig").getAsString());
        }
        JsonObject answer = new JsonObject();
        if (!signed) {
            answer.addProperty("c", 112);
            answer.addProperty("d", "signature expired");
            return StubServer.json(answer);
        }
        List<JsonObject> ads = new ArrayList<>();
        for (JsonElement ad : server.readJson("ads/ads.json", JsonArray.class)) {
            if (ad.getAsJsonObject().getAsJsonArray("slots").contains(new JsonPrimitive(slot))) {
                ads.add(ad.getAsJsonObject());
            }
        }
        if (ads.isEmpty()) {
            return StubServer.newFixedLengthResponse(Response.Status.NO_CONTENT, "application/json", "");
        }
        int turn = served.merge(slot, 1, Integer::sum) - 1;
        answer = ads.get(turn % ads.size()).deepCopy();
        String id = answer.remove("id").getAsString();
        answer.remove("slots");
        answer.remove("apk_package");
        answer.addProperty("c", 0);
        answer.addProperty("d", "");
        answer.add("extck", trackUrls(request.host, id, "exposure"));
        answer.add("ctck", trackUrls(request.host, id, "click"));
        return StubServer.json(answer);
    }

    private static JsonArray trackUrls(String host, String id, String ev) {
        JsonArray urls = new JsonArray();
        urls.add("http://" + host + "/adxhomeclient/track?ev=" + ev + "&ad=" + id);
        return urls;
    }

    Response track(StubServer.Request request) {
        synchronized (AdHandler.class) {
            tracked.merge(request.param("ad", "") + "/" + request.param("ev", ""), 1, Integer::sum);
        }
        return StubServer.text(Response.Status.OK, "OK");
    }

    Response res(StubServer.Request request) throws Exception {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        if (name.endsWith(".apk")) {
            for (JsonElement ad : server.readJson("ads/ads.json", JsonArray.class)) {
                JsonObject entry = ad.getAsJsonObject();
                if (name.equals(entry.get("id").getAsString() + ".apk") && entry.has("apk_package")) {
                    return StubServer.bytes(request, apk(entry.get("apk_package").getAsString()), "application/vnd.android.package-archive");
                }
            }
        } else if (server.data("ads/res/" + name).isFile()) {
            String mime = name.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
            return StubServer.bytes(request, StubServer.readBytes(server.data("ads/res/" + name)), mime);
        }
        return StubServer.text(Response.Status.NOT_FOUND, "no such file");
    }

    /** A zip holding a manifest that names the package. */
    private static byte[] apk(String packageName) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + packageName + "\" />").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }
}

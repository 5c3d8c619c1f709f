package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import fi.iki.elonen.NanoHTTPD.Response;

/**
 * api.service.example/v1/player/*: audit settings, function URLs, notices, the promoted app.
 * Data: api/func_info.json, api/notices.json, api/promote_app.json, app/versions.json.
 */
public class ApiHandler {
    public static final String HOST = "api.service.example";
    private final StubServer server;
    /** Notice ids already handed to each device (imei): each notice is shown once per device. */
    private final Map<String, Set<Integer>> noticesSent = new HashMap<>();

    private ApiHandler(StubServer server) {
        this.server = server;
    }

    public static void register(StubServer server) {
        ApiHandler api = new ApiHandler(server);
        server.handle(HOST, "/v1/player/settings", api::settings);
        server.handle(HOST, "/v1/player/func_info", api::funcInfo);
        server.handle(HOST, "/v1/player/notice", api::notice);
        server.handle(HOST, "/v1/player/promote_app", api::promoteApp);
    }

    /**
     * Playing is allowed unless the app's version is newer than the one released for its package
     * (app/versions.json): such a build is still under store review.
     */
    Response settings(StubServer.Request request) throws Exception {
        JsonObject released = AppVersionHandler.findVersion(server, "package", request.param("id", ""));
        boolean underReview = released != null
                && compareVersions(request.param("version", "0"), released.get("version").getAsString()) > 0;
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        answer.addProperty("allow_play", !underReview);
        answer.addProperty("remote_ip", request.remoteIp);
        return StubServer.json(answer);
    }

    /** The URL of the function asked for, its {name} parts filled from the request. */
    Response funcInfo(StubServer.Request request) throws Exception {
        JsonObject funcs = server.readJson("api/func_info.json", JsonObject.class);
        JsonElement template = funcs.get(request.param("func", ""));
        JsonObject answer = new JsonObject();
        if (template == null) {
            answer.addProperty("code", 404);
            answer.addProperty("msg", "unknown func");
        } else {
            String url = template.getAsString();
            for (Map.Entry<String, String> param : request.params.entrySet()) {
                url = url.replace("{" + param.getKey() + "}", param.getValue());
            }
            answer.addProperty("code", 0);
            answer.addProperty("msg", "ok");
            answer.addProperty("data", url);
        }
        return StubServer.json(answer);
    }

    /** The first notice this device (imei) has not had yet; code 1 when it has had them all. */
    synchronized Response notice(StubServer.Request request) throws Exception {
        Set<Integer> sent = noticesSent.computeIfAbsent(request.param("imei", ""), k -> new HashSet<>());
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.addProperty("msg", "no notice");
        for (JsonElement element : server.readJson("api/notices.json", JsonArray.class)) {
            JsonObject notice = element.getAsJsonObject();
            if (sent.add(notice.get("id").getAsInt())) {
                JsonObject data = new JsonObject();
                data.add("id", notice.get("id"));
                data.add("noticeName", notice.get("noticeName"));
                data.addProperty("noticeUrl", "http://" + ConfigHandler.SOFT_HOST + "/" + notice.get("page").getAsString());
                answer.addProperty("code", 0);
                answer.addProperty("msg", "ok");
                answer.add("data", data);
                break;
            }
        }
        return StubServer.json(answer);
    }

    /** The promoted app, with the download URL of its released APK. */
    Response promoteApp(StubServer.Request request) throws Exception {
        JsonObject data = server.readJson("api/promote_app.json", JsonObject.class);
        data.addProperty("url", AppVersionHandler.apkUrl(AppVersionHandler.findVersion(server, "productid",
                data.remove("productid").getAsString())));
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return StubServer.json(answer);
    }

    /** Dotted versions compared part by part as numbers: "1.6.10" is after "1.6.9". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}

package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import fi.iki.elonen.NanoHTTPD.Response;

/**
 * The short-video service (com.welnolio.yilan) from yilan/yilan.json. Every request must be signed:
 * sign = MD5 of its other query parameters sorted by name, each as name + value, followed by the
 * access token (else retcode 403). openapis.yladm.com: plat/getchannel (the channels), plat/timeline
 * (the channel's videos, page_size a page; log_id, from the answer before, goes on from where that
 * page ended; without it from the start), plat/channellist (page pg of reqnums), plat/getuid (the
 * uid given when this stub issued it, else a new one), plat/getauthor, plat/search (titles holding
 * key), h5/ID (the video page). data.1lan.tv: platform/videoshow and platform/videoplay keep each
 * report (received(path)).
 */
public class YilanHandler {
    private static final List<Map<String, String>> shows = new ArrayList<>();
    private static final List<Map<String, String>> plays = new ArrayList<>();
    private final StubServer server;
    private final Map<String, Integer> logOffsets = new HashMap<>();
    private final List<String> uids = new ArrayList<>();

    private YilanHandler(StubServer server) {
        this.server = server;
    }

    public static void register(StubServer server) {
        YilanHandler yilan = new YilanHandler(server);
        server.handle("openapis.yladm.com", "/plat/", yilan::api);
        server.handle("openapis.yladm.com", "/h5/", yilan::page);
        server.handle("data.1lan.tv", "/platform/", yilan::report);
    }

    /** The reports received on path "videoshow" or "videoplay" (their query parameters), oldest first. */
    public static List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = path.equals("videoshow") ? shows : plays;
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private boolean signed(StubServer.Request request, JsonObject data) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<>(request.params).entrySet()) {
            if (!param.getKey().equals("sign")) text.append(param.getKey()).append(param.getValue());
        }
        text.append(data.get("access_token").getAsString());
        return request.param("access_key", "").equals(data.get("access_key").getAsString())
                && StubServer.md5(text.toString().getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(request.param("sign", ""));
    }

    private static Response answer(int retcode, String msg, JsonElement body, String logid, Long lastPg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("retcode", retcode);
        answer.addProperty("retmsg", msg);
        if (logid != null) answer.addProperty("logid", logid);
        if (lastPg != null) answer.addProperty("last_pg", lastPg);
        if (body != null) answer.add("data", body);
        return StubServer.json(answer);
    }

    synchronized Response api(StubServer.Request request) throws Exception {
        JsonObject data = server.readJson("yilan/yilan.json", JsonObject.class);
        if (!signed(request, data)) {
            return answer(403, "sign error", null, null, null);
        }
        String path = request.path.substring("/plat/".length());
        String channel = request.param(path.equals("search") ? "category_id" : path.equals("timeline") ? "channel_id" : "id", null);
        String key = request.param("key", "");
        JsonArray videos = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject();
            if ((channel == null || channel.equals(video.get("channel_id").getAsString()))
                    && video.get("title").getAsString().contains(key)) {
                videos.add(video(data, video));
            }
        }
        switch (path) {
            case "getchannel":
                return answer(200, "ok", data.getAsJsonArray("channels"), null, null);
            case "timeline": {
                Integer offset = logOffsets.get(request.param("log_id", ""));
                int from = offset == null ? 0 : offset;
                int to = Math.min(videos.size(), from + data.get("page_size").getAsInt());
                String logid = "log" + (logOffsets.size() + 1);
                logOffsets.put(logid, to);
                return answer(200, "ok", page(videos, from, to), logid, (long) to / data.get("page_size").getAsInt());
            }
            case "channellist": {
                int size = Integer.parseInt(request.param("reqnums", "8"));
                long pg = Long.parseLong(request.param("pg", "1"));
                int from = (int) Math.min(videos.size(), (pg - 1) * size);
                return answer(200, "ok", page(videos, from, Math.min(videos.size(), from + size)), null, pg);
            }
            case "getuid": {
                String uid = request.param("uid", "");
                if (!uids.contains(uid)) {
                    uid = "u" + (uids.size() + 1);
                    uids.add(uid);
                }
                JsonObject body = new JsonObject();
                body.addProperty("uid", uid);
                return answer(200, "ok", body, null, null);
            }
            case "getauthor": {
                JsonArray authors = new JsonArray();
                for (JsonElement provider : data.getAsJsonArray("providers")) {
                    if (provider.getAsJsonObject().get("id").getAsString().equals(channel)) authors.add(provider);
                }
                return answer(200, "ok", authors, null, null);
            }
            case "search":
                return answer(200, "ok", videos, null, null);
            default:
                return StubServer.text(Response.Status.NOT_FOUND, "no such path");
        }
    }

    private static JsonArray page(JsonArray videos, int from, int to) {
        JsonArray page = new JsonArray();
        for (int i = from; i < to; i++) page.add(videos.get(i));
        return page;
    }

    /** A video as the service answers it: the held fields, its provider, cover, page and size. */
    private static JsonObject video(JsonObject data, JsonObject held) {
        JsonObject video = held.deepCopy();
        for (JsonElement provider : data.getAsJsonArray("providers")) {
            JsonObject p = provider.getAsJsonObject();
            if (p.get("id").getAsString().equals(held.get("provider").getAsString())) {
                JsonObject cp = new JsonObject();
                cp.add("cp_id", p.get("id"));
                cp.add("cp_name", p.get("name"));
                cp.add("cp_avatar", p.get("avatar"));
                cp.add("aword", p.get("aword"));
                video.add("provider", cp);
            }
        }
        video.add("image", data.get("image"));
        video.addProperty("h5_url", "https://openapis.yladm.com/h5/" + held.get("video_id").getAsString());
        video.addProperty("video_w", 1280);
        video.addProperty("video_h", 720);
        video.addProperty("update_time", held.get("create_time").getAsLong());
        return video;
    }

    Response page(StubServer.Request request) throws Exception {
        JsonObject data = server.readJson("yilan/yilan.json", JsonObject.class);
        String id = request.path.substring("/h5/".length());
        for (JsonElement element : data.getAsJsonArray("videos")) {
            if (element.getAsJsonObject().get("video_id").getAsString().equals(id)) {
                return StubServer.newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", "<html><body><h1>"
                        + element.getAsJsonObject().get("title").getAsString() + "</h1><video controls src=\""
                        + data.get("play").getAsString() + "\"></video></body></html>");
            }
        }
        return StubServer.text(Response.Status.NOT_FOUND, "no such video");
    }

    Response report(StubServer.Request request) throws Exception {
        if (!signed(request, server.readJson("yilan/yilan.json", JsonObject.class))) {
            return answer(403, "sign error", null, null, null);
        }
        List<Map<String, String>> list = request.path.endsWith("/videoshow") ? shows : plays;
        synchronized (list) {
            list.add(new HashMap<>(request.params));
        }
        return answer(200, "ok", null, null, null);
    }
}

package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD.Response;

/**
 * Statistics: tj.service.example/gm202/report/wm/{video,search}/PATH takes the app's signed
 * reports (form fields iVersion, dateTime, sign = MD5(logs + dateTime + salt), logs = JSON) and
 * keeps them; PATH "phb" answers the day/week/month ranking (logs.top_type 0/1/2) counted from the
 * "playurl" reports received (logs.film_id, not isLive "1") whose dateTime lies in the last
 * days of tj/ranking.json. stats.example and log.example keep the log lines posted to them.
 */
public class TjHandler {
    public static final String HOST = "tj.service.example";

    /** One report received. */
    public static class Report {
        public String path;
        public long dateTime;
        public JsonObject logs;
    }

    private final StubServer server;
    private final List<Report> reports = new ArrayList<>();
    private final List<Map<String, String>> logLines = new ArrayList<>();
    private static final List<Report> received = new ArrayList<>();

    private TjHandler(StubServer server) {
        this.server = server;
    }

    public static void register(StubServer server) {
        TjHandler tj = new TjHandler(server);
        server.handle(HOST, "/gm202/report/wm/", tj::report);
        server.handle("stats.example", "/gm202/report/wm/v1/logs/", tj::log);
        server.handle("log.example", "/gm202/report/wm/v1/logsStrName/", tj::log);
    }

    /** The reports received on PATH (e.g. "ad"), oldest first. */
    public static List<Report> received(String path) {
        List<Report> found = new ArrayList<>();
        synchronized (received) {
            for (Report report : received) if (report.path.equals(path)) found.add(report);
        }
        return found;
    }

    synchronized Response report(StubServer.Request request) throws Exception {
        JsonObject config = server.readJson("tj/ranking.json", JsonObject.class);
        String logs = request.param("logs", "");
        String dateTime = request.param("dateTime", "");
        if (!StubServer.md5((logs + dateTime + config.get("sign_salt").getAsString()).getBytes(StandardCharsets.UTF_8))
                .equalsIgnoreCase(request.param("sign", ""))) {
            return StubServer.text(Response.Status.FORBIDDEN, "sign error");
        }
        Report report = new Report();
        report.path = request.path.substring(request.path.lastIndexOf('/') + 1);
        report.dateTime = Long.parseLong(dateTime);
        report.logs = JsonParser.parseString(logs).getAsJsonObject();
        if (report.path.equals("phb")) {
            return StubServer.json(ranking(config, report.logs.get("top_type").getAsInt()));
        }
        reports.add(report);
        synchronized (received) {
            received.add(report);
        }
        return StubServer.text(Response.Status.OK, "OK");
    }

    private JsonObject ranking(JsonObject config, int topType) {
        JsonObject ranking = null;
        for (JsonElement element : config.getAsJsonArray("rankings")) {
            if (element.getAsJsonObject().get("top_type").getAsInt() == topType) ranking = element.getAsJsonObject().deepCopy();
        }
        long since = System.currentTimeMillis() - ranking.remove("days").getAsLong() * 86400000L;
        Map<String, Integer> counts = new HashMap<>();
        Map<String, Long> realIds = new HashMap<>();
        for (Report report : reports) {
            JsonElement filmId = report.logs.get("film_id");
            JsonElement live = report.logs.get("isLive");
            if (report.path.equals("playurl") && report.dateTime >= since && filmId != null
                    && (live == null || !live.getAsString().equals("1"))) {
                counts.merge(filmId.getAsString(), 1, Integer::sum);
                JsonElement realId = report.logs.get("real_film_id");
                if (realId != null) realIds.put(filmId.getAsString(), realId.getAsLong());
            }
        }
        List<Map.Entry<String, Integer>> top = new ArrayList<>(counts.entrySet());
        top.sort((a, b) -> b.getValue().equals(a.getValue()) ? a.getKey().compareTo(b.getKey()) : b.getValue() - a.getValue());
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> entry : top.subList(0, Math.min(top.size(), config.get("limit").getAsInt()))) {
            JsonObject film = new JsonObject();
            film.addProperty("film_id", entry.getKey());
            film.addProperty("real_film_id", realIds.getOrDefault(entry.getKey(), 0L));
            film.addProperty("play_count", entry.getValue());
            list.add(film);
        }
        ranking.add("data_list", list);
        return ranking;
    }

    synchronized Response log(StubServer.Request request) {
        Map<String, String> line = new HashMap<>(request.params);
        line.put("path", request.path);
        logLines.add(line);
        return StubServer.text(Response.Status.OK, "OK");
    }
}

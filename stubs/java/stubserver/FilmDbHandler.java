package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

import fi.iki.elonen.NanoHTTPD.Response;

/**
 * Film database updates. Data: filmdb/N.sql, the SQL (one statement a line) that takes the
 * database from version N-1 to N; filmdb/full-N.db, optional, a whole database at version N;
 * filmdb/update.json, min_app_ver. Without a full-N.db, the catalogue the build makes from
 * src/main/sql/filmscrapy.sql (BASE, as the app bundles it) is the whole database at the version
 * before the first increment. A client at version v gets the increments above v joined into
 * one xz file ("append"), or the whole database ("all") when the increments don't reach back to v.
 * recommend.service.example/gsbtools/get_scrapyversion?db_version=v answers for v;
 * updates.example/api/scrapy_update.json lists the answer for each version an update starts from
 * ("db_version"); updates.example/filmdb/ serves the files they name.
 */
public class FilmDbHandler {
    public static final String UPDATES_HOST = "updates.example";
    static final File BASE = new File("target/res-db/raw/filmscrapy_db.xz");
    private final StubServer server;
    private final Map<String, byte[]> files = new HashMap<>();

    private FilmDbHandler(StubServer server) {
        this.server = server;
    }

    public static void register(StubServer server) {
        FilmDbHandler filmDb = new FilmDbHandler(server);
        server.handle(AppVersionHandler.HOST, "/gsbtools/get_scrapyversion", filmDb::version);
        server.handle(UPDATES_HOST, "/api/scrapy_update.json", filmDb::updateList);
        server.handle(UPDATES_HOST, "/filmdb/", filmDb::file);
    }

    Response version(StubServer.Request request) throws Exception {
        return StubServer.json(answer(Integer.parseInt(request.param("db_version", "0"))));
    }

    Response updateList(StubServer.Request request) throws Exception {
        TreeSet<Integer> starts = new TreeSet<>();
        starts.add(0);
        for (int version : scripts().keySet()) starts.add(version - 1);
        JsonArray list = new JsonArray();
        JsonObject answer = null;
        for (int start : starts) {
            answer = answer(start);
            answer.addProperty("db_version", start);
            list.add(answer);
        }
        JsonObject body = new JsonObject();
        body.addProperty("code", answer.get("code").getAsInt());
        body.add("version", answer.get("version"));
        body.add("min_app_ver", answer.get("min_app_ver"));
        body.add("list", list);
        return StubServer.json(body);
    }

    Response file(StubServer.Request request) {
        byte[] content = files.get(request.path.substring("/filmdb/".length()));
        return content == null ? StubServer.text(Response.Status.NOT_FOUND, "no such file")
                : StubServer.bytes(request, content, "application/x-xz");
    }

    /** code 200 with the update for a client at version from; code 404 when the data holds none. */
    synchronized JsonObject answer(int from) throws Exception {
        TreeMap<Integer, File> scripts = scripts();
        File full = null;
        int fullVersion = 0;
        for (File file : server.data("filmdb").listFiles()) {
            if (file.getName().matches("full-\\d+\\.db")) {
                int version = Integer.parseInt(file.getName().replaceAll("\\D", ""));
                if (version > fullVersion) {
                    full = file;
                    fullVersion = version;
                }
            }
        }
        if (full == null && !scripts.isEmpty() && BASE.isFile()) {
            full = BASE;
            fullVersion = scripts.firstKey() - 1;
        }
        JsonObject answer = new JsonObject();
        if (scripts.isEmpty() && full == null) {
            answer.addProperty("code", 404);
            answer.addProperty("message", "no film database update");
            return answer;
        }
        int latest = Math.max(fullVersion, scripts.isEmpty() ? 0 : scripts.lastKey());
        String name;
        byte[] content;
        int newVersion;
        if (full != null && (scripts.isEmpty() || from < scripts.firstKey() - 1 && from < fullVersion)) {
            name = "full-" + fullVersion + ".db.xz";
            content = full == BASE ? StubServer.readBytes(full) : xz(StubServer.readBytes(full));
            newVersion = fullVersion;
            answer.addProperty("updatemode", "all");
        } else {
            Map<Integer, File> newer = scripts.tailMap(from, false);
            if (newer.isEmpty()) newer = scripts.tailMap(scripts.lastKey(), true);
            ByteArrayOutputStream sql = new ByteArrayOutputStream();
            for (File script : newer.values()) {
                sql.write(StubServer.readBytes(script));
                sql.write('\n');
            }
            newVersion = scripts.lastKey();
            name = (newer.keySet().iterator().next() - 1) + "-" + newVersion + ".sql.xz";
            content = xz(sql.toByteArray());
            answer.addProperty("updatemode", "append");
        }
        files.put(name, content);
        answer.addProperty("code", 200);
        answer.add("min_app_ver", server.readJson("filmdb/update.json", JsonObject.class).get("min_app_ver"));
        answer.addProperty("version", latest);
        answer.addProperty("new_version", newVersion);
        answer.addProperty("url", "http://" + UPDATES_HOST + "/filmdb/" + name);
        answer.addProperty("md5", StubServer.md5(content));
        return answer;
    }

    private TreeMap<Integer, File> scripts() {
        TreeMap<Integer, File> scripts = new TreeMap<>();
        for (File file : server.data("filmdb").listFiles()) {
            if (file.getName().matches("\\d+\\.sql")) {
                scripts.put(Integer.parseInt(file.getName().replace(".sql", "")), file);
            }
        }
        return scripts;
    }

    private static byte[] xz(byte[] content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (XZOutputStream out = new XZOutputStream(bytes, new LZMA2Options())) {
            out.write(content);
        }
        return bytes.toByteArray();
    }
}

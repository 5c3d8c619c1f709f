package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * Recommended apps: api.service.example/v1/player/tv_cl_rec_apps lists app/rec_apps.json with the
 * URL and MD5 of each app's APK, which soft.service.example/recapps/ serves (a zip the stub builds:
 * the app's manifest and "size" filler bytes) at RATE bytes a second, honouring "Range: bytes=N-".
 * tj.service.example/report/appinstall keeps the install reports posted (installReports()).
 */
public class RecAppHandler {
    public static final int RATE = 400_000;
    private static final List<Map<String, String>> installReports = new ArrayList<>();
    private final StubServer server;
    private final Map<String, byte[]> apks = new HashMap<>();

    private RecAppHandler(StubServer server) {
        this.server = server;
    }

    public static void register(StubServer server) {
        RecAppHandler apps = new RecAppHandler(server);
        server.handle("api.service.example", "/v1/player/tv_cl_rec_apps", apps::list);
        server.handle("soft.service.example", "/recapps/", apps::apk);
        server.handle("tj.service.example", "/report/appinstall", apps::report);
    }

    /** The install reports received (their form parameters), oldest first. */
    public static List<Map<String, String>> installReports() {
        synchronized (installReports) {
            return new ArrayList<>(installReports);
        }
    }

    Response list(StubServer.Request request) throws Exception {
        JsonArray data = new JsonArray();
        for (JsonElement element : server.readJson("app/rec_apps.json", JsonArray.class)) {
            JsonObject app = element.getAsJsonObject().deepCopy();
            app.addProperty("icon_url", "https://assets.example/contact_ss/rec_app_" + app.get("id").getAsLong() + ".png");
            app.addProperty("download_url", "http://soft.service.example/recapps/" + app.get("pname").getAsString() + ".apk");
            app.addProperty("md5", StubServer.md5(apk(app)));
            app.remove("size");
            data.add(app);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("data", data);
        return StubServer.json(answer);
    }

    Response apk(StubServer.Request request) throws Exception {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        for (JsonElement element : server.readJson("app/rec_apps.json", JsonArray.class)) {
            JsonObject app = element.getAsJsonObject();
            if ((app.get("pname").getAsString() + ".apk").equals(name)) {
                byte[] content = apk(app);
                String range = request.headers.get("range");
                int start = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
                if (start >= content.length) {
                    Response response = NanoHTTPD.newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                    response.addHeader("Content-Range", "bytes */" + content.length);
                    return response;
                }
                Response response = NanoHTTPD.newFixedLengthResponse(start > 0 ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
                        "application/vnd.android.package-archive",
                        throttled(new ByteArrayInputStream(content, start, content.length - start)), content.length - start);
                if (start > 0) {
                    response.addHeader("Content-Range", "bytes " + start + "-" + (content.length - 1) + "/" + content.length);
                }
                return response;
            }
        }
        return StubServer.text(Response.Status.NOT_FOUND, "no such apk");
    }

    Response report(StubServer.Request request) {
        synchronized (installReports) {
            installReports.add(new HashMap<>(request.params));
        }
        return StubServer.text(Response.Status.OK, "OK");
    }

    /** Reads at most RATE bytes a second. */
    private static InputStream throttled(InputStream in) {
        return new FilterInputStream(in) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, Math.min(len, RATE / 20));
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                return n;
            }
        };
    }

    /** The app's manifest and its filler bytes in a zip; the same bytes (and MD5) each time. */
    private synchronized byte[] apk(JsonObject app) throws Exception {
        String pname = app.get("pname").getAsString();
        byte[] apk = apks.get(pname);
        if (apk == null) {
            // A real APK holds its AndroidManifest.xml compiled to Android's binary XML format and
            // carries a signature, whereas this zip stores the manifest as plain text and has no
            // signature, so Android's package installer would not install it as an app.
            String manifest = "<manifest package=\"" + pname + "\" android:versionCode=\"" + app.get("ver_code").getAsInt()
                    + "\" android:versionName=\"" + app.get("ver_name").getAsString() + "\"/>\n";
            byte[] filler = new byte[app.get("size").getAsInt()];
            new Random(pname.hashCode()).nextBytes(filler);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.setLevel(0);
                for (String[] entry : new String[][]{{"AndroidManifest.xml", manifest}, {"assets/filler.bin", null}}) {
                    ZipEntry zipEntry = new ZipEntry(entry[0]);
                    zipEntry.setTime(0);
                    zip.putNextEntry(zipEntry);
                    zip.write(entry[1] != null ? entry[1].getBytes(StandardCharsets.UTF_8) : filler);
                }
            }
            apk = bytes.toByteArray();
            apks.put(pname, apk);
        }
        return apk;
    }
}

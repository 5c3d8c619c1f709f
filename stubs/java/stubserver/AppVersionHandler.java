/*
 * Answers get_version from app/versions.json and serves the APK it points to. Unlike a real
 * release file, that APK is built on request as a one-entry zip, so the reported MD5 is of that
 * zip. It stays stable only because apk() caches the bytes per manifest.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fi.iki.elonen.NanoHTTPD.Response;

/**
 * App versions: recommend.service.example/gsbtools/get_version (and api.example/api/get_version)
 * answer the released version of a product from app/versions.json, with the URL and MD5 of its
 * APK, which gsbtools/apk/ serves (a zip the stub builds from the same entry).
 */
public class AppVersionHandler {
    public static final String HOST = "recommend.service.example";
    private final StubServer server;
    private final Map<String, byte[]> apks = new HashMap<>();

    private AppVersionHandler(StubServer server) {
        this.server = server;
    }

    public static void register(StubServer server) {
        AppVersionHandler versions = new AppVersionHandler(server);
        server.handle(HOST, "/gsbtools/get_version", versions::version);
        server.handle("api.example", "/api/get_version", versions::version);
        server.handle(HOST, "/gsbtools/apk/", versions::apk);
    }

    /** The entry of app/versions.json whose key (productid or package) has this value, or null. */
    static JsonObject findVersion(StubServer server, String key, String value) throws Exception {
        for (JsonElement element : server.readJson("app/versions.json", JsonArray.class)) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static String apkUrl(JsonObject version) {
        return "http://" + HOST + "/gsbtools/apk/" + version.get("productid").getAsString() + "-"
                + version.get("appcode").getAsInt() + ".apk";
    }

    Response version(StubServer.Request request) throws Exception {
        JsonObject version = findVersion(server, "productid", request.param("productid", ""));
        JsonObject answer = new JsonObject();
        if (version == null) {
            answer.addProperty("code", 404);
            answer.addProperty("message", "unknown product");
            return StubServer.json(answer);
        }
        answer.addProperty("code", 200);
        answer.add("appcode", version.get("appcode"));
        answer.add("version", version.get("version"));
        answer.add("force_update", version.get("force_update"));
        answer.addProperty("category", "apk");
        answer.add("tips", version.get("tips"));
        answer.addProperty("url", apkUrl(version));
        answer.addProperty("md5", StubServer.md5(apk(version)));
        return StubServer.json(answer);
    }

    Response apk(StubServer.Request request) throws Exception {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        JsonObject version = findVersion(server, "productid", name.replaceFirst("-\\d+\\.apk$", ""));
        if (version == null || !apkUrl(version).endsWith("/" + name)) {
            return StubServer.text(Response.Status.NOT_FOUND, "no such apk");
        }
        return StubServer.bytes(request, apk(version), "application/vnd.android.package-archive");
    }

    /** A zip holding the version's manifest; the same bytes (and MD5) for the same entry. */
    private synchronized byte[] apk(JsonObject version) throws Exception {
        // The manifest goes into the zip as plain-text XML with no other entries. A real Android
        // APK holds it as compiled binary XML beside code and a signature, so Android cannot
        // install this file.
        String manifest = "<manifest package=\"" + version.get("package").getAsString() + "\" android:versionCode=\""
                + version.get("appcode").getAsInt() + "\" android:versionName=\"" + version.get("version").getAsString() + "\"/>\n";
        byte[] apk = apks.get(manifest);
        if (apk == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                ZipEntry entry = new ZipEntry("AndroidManifest.xml");
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(manifest.getBytes(StandardCharsets.UTF_8));
            }
            apk = bytes.toByteArray();
            apks.put(manifest, apk);
        }
        return apk;
    }
}

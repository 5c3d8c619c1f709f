package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * Pages and config files: soft.service.example serves the files under soft/ (help and notice
 * pages); files.example and assets.example /contact_ss/[audit/]contact_qq_group.json list the
 * contact groups of contact/qq_groups.json (the audit file only those marked audit), and their
 * .png pictures are plain placeholders; share-config.example /contact_ss/... gives the share
 * config of that file name in share/share_info.json, linking to the product's released APK.
 */
public class ConfigHandler {
    public static final String SOFT_HOST = "soft.service.example";
    private final StubServer server;

    private ConfigHandler(StubServer server) {
        this.server = server;
    }

    public static void register(StubServer server) {
        ConfigHandler config = new ConfigHandler(server);
        server.handle(SOFT_HOST, "/", config::page);
        for (String host : new String[]{"files.example", "assets.example"}) {
            server.handle(host, "/contact_ss/", config::picture);
            server.handle(host, "/contact_ss/contact_qq_group.json", config::contactGroups);
            server.handle(host, "/contact_ss/audit/contact_qq_group.json", config::contactGroups);
        }
        server.handle("share-config.example", "/contact_ss/", config::shareInfo);
    }

    Response page(StubServer.Request request) throws Exception {
        File file = server.data("soft" + request.path);
        if (request.path.contains("..") || !file.isFile()) {
            return StubServer.text(Response.Status.NOT_FOUND, "no such page");
        }
        String mime = NanoHTTPD.getMimeTypeForFile(file.getName());
        return StubServer.bytes(request, StubServer.readBytes(file), mime.startsWith("text/") ? mime + "; charset=utf-8" : mime);
    }

    Response contactGroups(StubServer.Request request) throws Exception {
        boolean audit = request.path.contains("/audit/");
        JsonArray groups = new JsonArray();
        for (JsonElement element : server.readJson("contact/qq_groups.json", JsonArray.class)) {
            JsonObject group = element.getAsJsonObject().deepCopy();
            if (!audit || group.get("audit").getAsBoolean()) {
                group.remove("audit");
                group.addProperty("img_url", "https://" + request.host + "/contact_ss/" + group.remove("img").getAsString());
                groups.add(group);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.add("qq_group", groups);
        return StubServer.json(answer);
    }

    /** A 64x64 picture of one colour, chosen by the path, for any .png asked for. */
    Response picture(StubServer.Request request) throws Exception {
        if (!request.path.endsWith(".png")) {
            return StubServer.text(Response.Status.NOT_FOUND, "no such file");
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((request.path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return StubServer.bytes(request, png.toByteArray(), "image/png");
    }

    Response shareInfo(StubServer.Request request) throws Exception {
        JsonElement info = server.readJson("share/share_info.json", JsonObject.class)
                .get(request.path.substring("/contact_ss/".length()));
        if (info == null) {
            return StubServer.text(Response.Status.NOT_FOUND, "no such share config");
        }
        JsonObject answer = info.getAsJsonObject().deepCopy();
        answer.addProperty("code", 0);
        answer.addProperty("share_url", AppVersionHandler.apkUrl(AppVersionHandler.findVersion(server, "productid",
                answer.remove("productid").getAsString())));
        return StubServer.json(answer);
    }
}

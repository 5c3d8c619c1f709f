/*
 * Serves film search and comment pages from comment/films.json, and draws each avatar on request
 * instead of storing a user's picture.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD.Response;

/**
 * The film comment service (api.douban.example, client comment.DouBanSdk), from comment/films.json:
 * /v2/movie/search?q= lists the films whose title holds q (id, title, year, subtype, directors and
 * casts as {name}); /v2/{movie|tv}/ID/interests?order_by=hot|latest&start=&count= pages that film's
 * comments (hot: most votes first; latest: newest first), each with its user's avatar URL;
 * /avatar/NAME.png is a one-colour picture per user.
 */
public class CommentHandler {
    public static final String HOST = "api.douban.example";
    private final StubServer server;

    private CommentHandler(StubServer server) {
        this.server = server;
    }

    public static void register(StubServer server) {
        CommentHandler comments = new CommentHandler(server);
        server.handle(HOST, "/v2/movie/search", comments::search);
        server.handle(HOST, "/v2/", comments::interests);
        server.handle(HOST, "/avatar/", comments::avatar);
    }

    private static JsonArray names(JsonArray names) {
        JsonArray people = new JsonArray();
        for (JsonElement name : names) {
            JsonObject person = new JsonObject();
            person.add("name", name);
            people.add(person);
        }
        return people;
    }

    Response search(StubServer.Request request) throws Exception {
        String q = request.param("q", "");
        JsonArray subjects = new JsonArray();
        for (JsonElement element : server.readJson("comment/films.json", JsonArray.class)) {
            JsonObject film = element.getAsJsonObject();
            if (!q.isEmpty() && film.get("title").getAsString().contains(q)) {
                JsonObject subject = new JsonObject();
                for (String key : new String[]{"id", "title", "year", "subtype"}) {
                    subject.add(key, film.get(key));
                }
                subject.add("directors", names(film.getAsJsonArray("directors")));
                subject.add("casts", names(film.getAsJsonArray("casts")));
                subjects.add(subject);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", subjects.size());
        answer.add("subjects", subjects);
        return StubServer.json(answer);
    }

    Response interests(StubServer.Request request) throws Exception {
        String[] parts = request.path.split("/");  // "", v2, movie|tv, ID, interests
        if (parts.length != 5 || !parts[4].equals("interests")) {
            return StubServer.text(Response.Status.NOT_FOUND, "no such path");
        }
        for (JsonElement element : server.readJson("comment/films.json", JsonArray.class)) {
            JsonObject film = element.getAsJsonObject();
            if (film.get("id").getAsString().equals(parts[3]) && film.get("subtype").getAsString().equals(parts[2])) {
                List<JsonObject> comments = new ArrayList<>();
                for (JsonElement comment : film.getAsJsonArray("comments")) {
                    comments.add(comment.getAsJsonObject());
                }
                comments.sort("latest".equals(request.param("order_by", "hot"))
                        ? Comparator.comparing((JsonObject c) -> c.get("create_time").getAsString()).reversed()
                        : Comparator.comparingInt((JsonObject c) -> c.get("vote_count").getAsInt()).reversed());
                int start = Integer.parseInt(request.param("start", "0"));
                int count = Integer.parseInt(request.param("count", "20"));
                JsonArray page = new JsonArray();
                for (JsonObject comment : comments.subList(Math.min(start, comments.size()), Math.min(start + count, comments.size()))) {
                    JsonObject interest = new JsonObject();
                    JsonObject user = new JsonObject();
                    user.add("name", comment.get("user"));
                    user.addProperty("avatar", "https://" + HOST + "/avatar/" + comment.get("user").getAsString() + ".png");
                    interest.add("user", user);
                    JsonObject rating = new JsonObject();
                    rating.add("value", comment.get("rating"));
                    interest.add("rating", rating);
                    for (String key : new String[]{"create_time", "comment", "vote_count"}) {
                        interest.add(key, comment.get(key));
                    }
                    page.add(interest);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("start", start);
                answer.addProperty("count", page.size());
                answer.addProperty("total", comments.size());
                answer.add("interests", page);
                return StubServer.json(answer);
            }
        }
        return StubServer.text(Response.Status.NOT_FOUND, "no such film");
    }

    /** A 32x32 picture of one colour, chosen by the path. */
    Response avatar(StubServer.Request request) throws Exception {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        // The hue comes from the low 8 bits of the path's hash, so every request for one user's
        // avatar gets the same colour. This one flat colour stands in for a real profile photo.
        int rgb = Color.getHSBColor((request.path.hashCode() & 0xff) / 255f, 0.5f, 0.9f).getRGB();
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return StubServer.bytes(request, png.toByteArray(), "image/png");
    }
}

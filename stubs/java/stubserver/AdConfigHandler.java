package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import fi.iki.elonen.NanoHTTPD.Response;

/**
 * The app's ad settings and ad order. cdn.example/api/DIR/ad_settings_KIND.json: each slot of
 * ads/ad_settings.json, its fields over the defaults there, "enable" when the build that file is
 * for ("builds": file -> build) is one the slot is "on" in. api.service.example/v1/player/adc: the
 * providers, in order, of the first entry of ads/ad_order.json for the request's client and
 * platform whose min_version the version_code reaches (none when no entry fits).
 */
public class AdConfigHandler {
    private final StubServer server;

    private AdConfigHandler(StubServer server) {
        this.server = server;
    }

    public static void register(StubServer server) {
        AdConfigHandler ads = new AdConfigHandler(server);
        server.handle("cdn.example", "/api/", ads::settings);
        server.handle(ApiHandler.HOST, "/v1/player/adc", ads::order);
    }

    Response settings(StubServer.Request request) throws Exception {
        JsonObject config = server.readJson("ads/ad_settings.json", JsonObject.class);
        JsonElement build = config.getAsJsonObject("builds").get(request.path.substring("/api/".length()));
        if (build == null) {
            return StubServer.text(Response.Status.NOT_FOUND, "no such settings");
        }
        JsonObject states = new JsonObject();
        for (Map.Entry<String, JsonElement> slot : config.getAsJsonObject("slots").entrySet()) {
            JsonObject state = config.getAsJsonObject("defaults").deepCopy();
            for (Map.Entry<String, JsonElement> field : slot.getValue().getAsJsonObject().entrySet()) {
                state.add(field.getKey(), field.getValue());
            }
            state.addProperty("enable", state.remove("on").getAsJsonArray().contains(build));
            states.add(slot.getKey(), state);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("ad_states", states);
        return StubServer.json(answer);
    }

    Response order(StubServer.Request request) throws Exception {
        JsonArray order = new JsonArray();
        int version = Integer.parseInt(request.param("version_code", "0"));
        for (JsonElement element : server.readJson("ads/ad_order.json", JsonArray.class)) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.get("client").getAsString().equals(request.param("client", ""))
                    && entry.get("platform").getAsString().equals(request.param("platform", ""))
                    && version >= entry.get("min_version").getAsInt()) {
                for (JsonElement name : entry.getAsJsonArray("order")) {
                    JsonObject info = new JsonObject();
                    info.add("name", name);
                    order.add(info);
                }
                break;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("order", order);
        return StubServer.json(answer);
    }
}

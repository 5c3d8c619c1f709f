package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD.Response;

/**
 * Live TV, api.service.example: v1/player/plugins lists the JS plugins of live/plugins.json with
 * their URL and MD5 (of the file, unless the entry states one: a list published before its file
 * changed) and serves them (v1/player/plugins/NAME); v1/live/channels gives the categories and
 * channels of live/channels.json without their streams (recommend=1: the recommended channels
 * only), v1/live/streams?channel_id= a channel's streams.
 */
public class LiveHandler {
    private final StubServer server;

    private LiveHandler(StubServer server) {
        this.server = server;
    }

    public static void register(StubServer server) {
        LiveHandler live = new LiveHandler(server);
        server.handle(ApiHandler.HOST, "/v1/player/plugins", live::plugins);
        server.handle(ApiHandler.HOST, "/v1/live/channels", live::channels);
        server.handle(ApiHandler.HOST, "/v1/live/streams", live::streams);
    }

    Response plugins(StubServer.Request request) throws Exception {
        String name = request.path.replaceFirst("^/v1/player/plugins/?", "");
        JsonArray list = new JsonArray();
        for (JsonElement element : server.readJson("live/plugins.json", JsonArray.class)) {
            JsonObject entry = element.getAsJsonObject();
            byte[] file = StubServer.readBytes(server.data("live/plugins/" + entry.get("file").getAsString()));
            if (entry.get("name").getAsString().equals(name)) {
                return StubServer.bytes(request, file, "application/javascript");
            }
            JsonObject data = new JsonObject();
            data.add("name", entry.get("name"));
            data.add("version", entry.get("version"));
            data.addProperty("md5", entry.has("md5") ? entry.get("md5").getAsString() : StubServer.md5(file));
            data.addProperty("url", "http://" + ApiHandler.HOST + "/v1/player/plugins/" + entry.get("name").getAsString());
            list.add(data);
        }
        if (!name.isEmpty()) {
            return StubServer.text(Response.Status.NOT_FOUND, "no such plugin");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("data", list);
        return StubServer.json(answer);
    }

    Response channels(StubServer.Request request) throws Exception {
        boolean recommended = "1".equals(request.param("recommend", ""));
        JsonObject answer = server.readJson("live/channels.json", JsonObject.class);
        JsonArray categories = new JsonArray();
        for (JsonElement category : answer.getAsJsonArray("ChannelCategories")) {
            JsonArray channels = new JsonArray();
            for (JsonElement channel : category.getAsJsonObject().getAsJsonArray("Channels")) {
                if (!recommended || channel.getAsJsonObject().has("Recommend")) {
                    channel.getAsJsonObject().remove("Streams");
                    channel.getAsJsonObject().remove("Recommend");
                    channels.add(channel);
                }
            }
            category.getAsJsonObject().add("Channels", channels);
            if (channels.size() > 0) categories.add(category);
        }
        answer.add("ChannelCategories", categories);
        return StubServer.json(answer);
    }

    Response streams(StubServer.Request request) throws Exception {
        String id = request.param("channel_id", "");
        for (JsonElement category : server.readJson("live/channels.json", JsonObject.class).getAsJsonArray("ChannelCategories")) {
            for (JsonElement channel : category.getAsJsonObject().getAsJsonArray("Channels")) {
                if (channel.getAsJsonObject().get("Id").getAsString().equals(id)) {
                    return StubServer.json(channel.getAsJsonObject().get("Streams"));
                }
            }
        }
        return StubServer.text(Response.Status.NOT_FOUND, "no such channel");
    }
}

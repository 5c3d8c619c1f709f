package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fi.iki.elonen.NanoHTTPD.Response;

/**
 * Task wall server (com.ixtario.task, util/ApiBuilder): sdk.adnetwork.example/sdk/API and its
 * debug host, JSON bodies posted, answers {"c": code, "des": message, ...}. Every call needs the
 * user's token and sdkuseriid, else c 6 (login expired).
 * - sdkreqtasklist: page currpage (pagecnt a page) of the tasks of task/tasks.json, allcnt the
 *   count, each task's status 1 once this user finished it;
 * - sdklogstarttask: records the user's start of taskiid (c 2: no such task);
 * - sdkfinishtask: records the finish of taskiid; it must have been started by the user at least
 *   its useTime seconds before (c 3: not started, c 5: too early) and not finished (c 4);
 * - sdklogreqsimplelist, sdklogreqmoretasks: record that the user was shown the list.
 */
public class TaskHandler {
    public static final String HOST = "sdk.adnetwork.example";
    private final StubServer server;
    /** Start time (ms) of each "appiid/sdkuseriid/taskiid". */
    private final Map<String, Long> starts = new HashMap<>();
    private final Set<String> finishes = new HashSet<>();
    private final List<JsonObject> listViews = new ArrayList<>();

    private TaskHandler(StubServer server) {
        this.server = server;
    }

    public static void register(StubServer server) {
        TaskHandler tasks = new TaskHandler(server);
        server.handle(HOST, "/sdk/", tasks::handle);
        server.handle("debug." + HOST, "/sdk/", tasks::handle);
    }

    synchronized Response handle(StubServer.Request request) throws Exception {
        JsonObject body = JsonParser.parseString(request.body == null ? "{}" : request.body).getAsJsonObject();
        if (!body.has("token") || body.get("token").getAsString().isEmpty()
                || !body.has("sdkuseriid") || body.get("sdkuseriid").getAsLong() == 0) {
            return answer(6, "login expired");
        }
        String user = body.get("appiid").getAsLong() + "/" + body.get("sdkuseriid").getAsLong();
        String api = request.path.substring("/sdk/".length());
        switch (api) {
            case "sdkreqtasklist":
                return taskList(body, user);
            case "sdklogreqsimplelist":
            case "sdklogreqmoretasks":
                body.addProperty("api", api);
                listViews.add(body);
                return answer(0, "");
            case "sdklogstarttask":
            case "sdkfinishtask":
                JsonObject task = task(body.get("taskiid").getAsLong());
                if (task == null) {
                    return answer(2, "no such task");
                }
                String key = user + "/" + task.get("taskiid").getAsLong();
                if (api.equals("sdklogstarttask")) {
                    starts.put(key, System.currentTimeMillis());
                    return answer(0, "");
                }
                Long start = starts.get(key);
                if (start == null) {
                    return answer(3, "task not started");
                }
                if (finishes.contains(key)) {
                    return answer(4, "task already finished");
                }
                if (System.currentTimeMillis() - start < task.get("useTime").getAsLong() * 1000) {
                    return answer(5, "task time not reached");
                }
                finishes.add(key);
                return answer(0, "");
            default:
                return StubServer.text(Response.Status.NOT_FOUND, "no stub for " + request.path);
        }
    }

    private Response taskList(JsonObject body, String user) throws Exception {
        JsonArray all = server.readJson("task/tasks.json", JsonArray.class);
        int size = body.get("pagecnt").getAsInt();
        int from = body.get("currpage").getAsInt() * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            JsonObject task = all.get(i).getAsJsonObject();
            task.addProperty("status", finishes.contains(user + "/" + task.get("taskiid").getAsLong()) ? 1 : 0);
            page.add(task);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("c", 0);
        answer.addProperty("allcnt", all.size());
        answer.add("data", page);
        return StubServer.json(answer);
    }

    private JsonObject task(long taskiid) throws Exception {
        for (JsonElement element : server.readJson("task/tasks.json", JsonArray.class)) {
            if (element.getAsJsonObject().get("taskiid").getAsLong() == taskiid) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static Response answer(int code, String des) {
        JsonObject answer = new JsonObject();
        answer.addProperty("c", code);
        answer.addProperty("des", des);
        return StubServer.json(answer);
    }
}

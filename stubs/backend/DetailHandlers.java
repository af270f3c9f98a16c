/*
 * The server replacement (see BackendServer): the detail part's calls, answered from State and from
 * what this part keeps of its own.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.mockwebserver.MockResponse;

final class DetailHandlers {
    private final State state;

    private DetailHandlers(State state) {
        this.state = state;
    }

    static void register(BackendServer server) {
        DetailHandlers h = new DetailHandlers(server.state);
        server.route("POST", "/api/584/action/push", h::actionPush);
    }

    /**
     * POST i /api/584/action/push, body {actions:[...]} (JSON, or a form field "actions"): each action
     * is kept, as sent plus "actor", in the shared "actions" array that other parts read.
     */
    private MockResponse actionPush(BackendServer.Call call) {
        JsonElement actions = call.json().get("actions");
        if (actions == null && call.param("actions") != null) {
            actions = new JsonParser().parse(call.param("actions"));
        }
        if (actions == null || !actions.isJsonArray()) {
            return BackendServer.error("no actions");
        }
        String actor = call.actor();
        JsonArray kept = state.array("actions");
        for (JsonElement e : actions.getAsJsonArray()) {
            if (e.isJsonObject()) {
                JsonObject action = e.getAsJsonObject().deepCopy();
                action.addProperty("actor", actor);
                kept.add(action);
            }
        }
        return BackendServer.ok(new JsonObject());
    }
}

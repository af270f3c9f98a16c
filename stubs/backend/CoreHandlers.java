/*
 * The server replacement (see BackendServer): the core part's calls, answered from State and from
 * what this part keeps of its own.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

final class CoreHandlers {
    private final State state;

    private CoreHandlers(State state) {
        this.state = state;
    }

    static void register(BackendServer server) {
        CoreHandlers h = new CoreHandlers(server.state);
        server.route("GET", "/media/", h::media);
        server.route("GET", "/api/584/service/settings", h::settings);
        server.route("GET", "/api/584/service/app_update", h::appUpdate);
        server.route("POST", "/api/584/service/check_alert", h::checkAlert);
        server.route("GET", "/api/ad/splash/v14/", h::splashAd);
    }

    private JsonObject core() {
        return state.object("core");
    }

    /** GET any host /media/NAME: the bytes of the image or video that the data names. */
    private MockResponse media(BackendServer.Call call) throws Exception {
        String name = call.path.substring("/media/".length());
        byte[] bytes = state.media(name);
        if (bytes == null) {
            return null;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream";
        return BackendServer.bytes(type, bytes);
    }

    /**
     * GET i /api/584/service/settings?app=1[&default=1]: {data:{app:{...}, server_time, user_id,
     * user_is_login}}. The app settings are the core part's "settings" with, on top, the
     * "settings" object of any other part's seed object (each part adds the keys its features read,
     * and each key is named by one part alone); server_time is the server's clock, user_id and user_is_login follow the session.
     */
    private MockResponse settings(BackendServer.Call call) {
        JsonObject app = new JsonObject();
        merge(app, core().getAsJsonObject("settings"));
        for (Map.Entry<String, JsonElement> part : state.data.entrySet()) {
            if (!"core".equals(part.getKey()) && part.getValue().isJsonObject()
                    && part.getValue().getAsJsonObject().has("settings")) {
                merge(app, part.getValue().getAsJsonObject().getAsJsonObject("settings"));
            }
        }
        long now = System.currentTimeMillis() / 1000;
        app.addProperty("server_time", now);
        JsonObject data = new JsonObject();
        data.add("app", app);
        if ("1".equals(call.param("default"))) {
            data.add("default", app.deepCopy());
        }
        data.addProperty("server_time", now);
        JsonObject user = call.user();
        data.addProperty("user_is_login", user == null ? 0 : 1);
        if (user != null) {
            data.addProperty("user_id", user.get("user_id").getAsString());
        }
        return BackendServer.ok(data);
    }

    private static void merge(JsonObject into, JsonObject from) {
        if (from != null) {
            for (Map.Entry<String, JsonElement> e : from.entrySet()) {
                into.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    /**
     * GET ichannel /api/584/service/app_update: data.update when the seed's latest_version is newer
     * than the version that the app sends (version_code, else app_version "5.8.4" read as 584),
     * else data without update.
     */
    private MockResponse appUpdate(BackendServer.Call call) {
        JsonObject data = new JsonObject();
        JsonObject latest = core().getAsJsonObject("latest_version");
        long sent = call.longParam("version_code", -1);
        if (sent < 0 && call.param("app_version") != null) {
            String digits = call.param("app_version").replaceAll("[^0-9]", "");
            sent = digits.isEmpty() ? -1 : Long.parseLong(digits);
        }
        if (latest != null && sent >= 0 && latest.get("version_code").getAsLong() > sent) {
            JsonObject update = latest.deepCopy();
            update.remove("version_code");
            update.remove("version_name");
            data.add("update", update);
        }
        return BackendServer.ok(data);
    }

    /**
     * POST ichannel /api/584/service/check_alert {app_register_time, app_active_count,
     * app_current_version_active_count}: data.alert {delay, open_url} of the first seed alert whose
     * min_active_count the posted active count has reached; data without alert when none has.
     */
    private MockResponse checkAlert(BackendServer.Call call) {
        JsonObject posted = call.json();
        long active = posted.has("app_active_count") ? posted.get("app_active_count").getAsLong() : 0;
        JsonObject data = new JsonObject();
        JsonArray alerts = core().has("alerts") ? core().getAsJsonArray("alerts") : new JsonArray();
        for (JsonElement e : alerts) {
            JsonObject alert = e.getAsJsonObject();
            long min = alert.has("min_active_count") ? alert.get("min_active_count").getAsLong() : 0;
            if (active >= min) {
                JsonObject answer = new JsonObject();
                answer.add("delay", alert.get("delay"));
                answer.add("open_url", alert.get("open_url"));
                data.add("alert", answer);
                break;
            }
        }
        return BackendServer.ok(data);
    }

    /**
     * GET https://i.splash-api.example/api/ad/splash/v14/: no ad (ad services are stand-ins): an
     * empty splash list with the seed's intervals and show limit.
     */
    private MockResponse splashAd(BackendServer.Call call) {
        JsonObject data = core().getAsJsonObject("splash").deepCopy();
        data.add("splash", new JsonArray());
        return BackendServer.ok(data);
    }
}

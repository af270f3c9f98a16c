/*
 * The server replacement (see BackendServer): the notify part's calls, answered from State and from
 * what this part keeps of its own (the "notify" object of seed.json): the notifications of each user
 * and which are read, the push messages that a local pull hands out, the lock-screen settings and
 * the actions posted there, and the AppLog events that the app sends. The lock screen's cards are the
 * newest articles.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

final class NotifyHandlers {
    /** Type of a "followed you" notification: its detail (notification/info) lists the followers. */
    static final int TYPE_FOLLOW = 110;
    /** Kinds that the notification list shows as replies and as likes (its comment, like filters). */
    static final int TYPE_REPLY = 32;
    static final int TYPE_LIKE = 40;
    static final int PAGE = 20;

    private final State state;

    private NotifyHandlers(State state) {
        this.state = state;
    }

    static void register(BackendServer server) {
        NotifyHandlers h = new NotifyHandlers(server.state);
        server.route("POST", "/api/584/notification/list", h::list);
        server.route("POST", "/api/584/notification/count", h::count);
        server.route("POST", "/api/584/notification/read", h::read);
        server.route("GET", "/api/584/notification/info", h::info);
        server.route("GET", "/api/584/push", h::push);
        server.route("GET", "/lockscreen/settings/", h::lockScreenSettings);
        server.route("POST", "/user/action/batch/", h::lockScreenActions);
        server.route("POST", "/lockscreen/stream/", h::lockScreenCells);
        server.route("POST", "/service/2/app_log/", h::appLog);
        server.route("POST", "/api/584/service/app_log_config", h::appLogConfig);
    }

    private JsonObject part() {
        return state.object("notify");
    }

    private JsonArray array(String name) {
        JsonObject notify = part();
        if (!notify.has(name)) {
            notify.add(name, new JsonArray());
        }
        return notify.getAsJsonArray(name);
    }

    /** The types that the body's {filters:[...]} leaves out. */
    private static Set<Integer> filters(BackendServer.Call call) {
        Set<Integer> out = new HashSet<>();
        JsonObject body = call.json();
        if (body.has("filters") && body.get("filters").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("filters")) {
                out.add(e.getAsInt());
            }
        }
        return out;
    }

    /** The signed-in user's notifications that the filters let through. */
    private JsonArray notificationsOf(String userId, Set<Integer> filters) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("to_user_id").getAsString().equals(userId) && !filters.contains(n.get("type").getAsInt())) {
                out.add(n);
            }
        }
        return out;
    }

    /** A notification as the app reads it: its sender as a user object, its read status. */
    private JsonObject item(JsonObject n, String actor) {
        JsonObject item = n.deepCopy();
        item.remove("to_user_id");
        item.remove("user_id");
        item.remove("followers");
        item.add("user", userOf(n.get("user_id").getAsString(), actor));
        return item;
    }

    private JsonObject userOf(String userId, String actor) {
        JsonObject u = state.user(userId);
        JsonObject user = new JsonObject();
        user.addProperty("user_id", u.get("user_id").getAsLong());
        user.addProperty("screen_name", u.get("screen_name").getAsString());
        user.addProperty("avatar_url", u.get("avatar_url").getAsString());
        user.addProperty("link", "sslocal://user_profile?user_id=" + u.get("user_id").getAsString());
        user.addProperty("has_follow", SocialHandlers.follows(state, actor).containsKey(userId));
        return user;
    }

    /** A page of items, newest first, between the cursors (create_time): max_cursor pages back, min_cursor newer. */
    private static JsonObject page(JsonArray all, BackendServer.Call call) {
        long max = call.longParam("max_cursor", Long.MAX_VALUE);
        long min = call.longParam("min_cursor", Long.MIN_VALUE);
        JsonArray items = new JsonArray();
        boolean more = false;
        long newest = 0;
        long oldest = 0;
        List<JsonElement> newestFirst = new ArrayList<>();
        all.forEach(newestFirst::add);
        newestFirst.sort((x, y) -> Long.compare(y.getAsJsonObject().get("create_time").getAsLong(),
                x.getAsJsonObject().get("create_time").getAsLong()));
        for (JsonElement e : newestFirst) {
            long t = e.getAsJsonObject().get("create_time").getAsLong();
            if (t >= max || t <= min) {
                continue;
            }
            if (items.size() == PAGE) {
                more = true;
                break;
            }
            items.add(e);
            newest = items.size() == 1 ? t : Math.max(newest, t);
            oldest = items.size() == 1 ? t : Math.min(oldest, t);
        }
        JsonObject data = new JsonObject();
        data.add("data", items);
        data.addProperty("has_more", more);
        data.addProperty("max_behot_time", items.size() == 0 && min != Long.MIN_VALUE ? min : newest);
        data.addProperty("min_behot_time", items.size() == 0 && max != Long.MAX_VALUE ? max : oldest);
        return data;
    }

    /** POST notification/list (min_cursor/max_cursor, body {filters}). */
    private MockResponse list(BackendServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return BackendServer.error("not signed in");
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : notificationsOf(user.get("user_id").getAsString(), filters(call))) {
            items.add(item(e.getAsJsonObject(), call.actor()));
        }
        return BackendServer.ok(page(items, call));
    }

    /**
     * POST notification/count (body {filters}): the unread ones, and of them the replies (message)
     * and the likes (digg). The server keeps no new T-points or income to tell of: tpoint_count and
     * income stay out, as empty.
     */
    private MockResponse count(BackendServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return BackendServer.error("not signed in");
        }
        int unread = 0;
        int replies = 0;
        int likes = 0;
        for (JsonElement e : notificationsOf(user.get("user_id").getAsString(), filters(call))) {
            if (e.getAsJsonObject().get("status").getAsInt() != 2) {
                unread++;
                int type = e.getAsJsonObject().get("type").getAsInt();
                replies += type == TYPE_REPLY ? 1 : 0;
                likes += type == TYPE_LIKE ? 1 : 0;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("update_count", unread > 0 ? String.valueOf(unread) : "");
        data.addProperty("message", replies > 0 ? String.valueOf(replies) : "");
        data.addProperty("digg", likes > 0 ? String.valueOf(likes) : "");
        return BackendServer.ok(data);
    }

    /** POST notification/read {msg_ids}: marks the signed-in user's notifications read. */
    private MockResponse read(BackendServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return BackendServer.error("not signed in");
        }
        JsonObject body = call.json();
        int marked = 0;
        if (body.has("msg_ids")) {
            for (JsonElement id : body.getAsJsonArray("msg_ids")) {
                JsonObject n = State.find(array("notifications"), "msg_id", id.getAsString());
                if (n != null && n.get("to_user_id").getAsString().equals(user.get("user_id").getAsString())) {
                    n.addProperty("status", 2);
                    marked++;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", marked);
        return BackendServer.ok(data);
    }

    /** GET notification/info?msg_id&msg_type: the users behind a grouped notification (its followers). */
    private MockResponse info(BackendServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return BackendServer.error("not signed in");
        }
        JsonObject n = State.find(array("notifications"), "msg_id", String.valueOf(call.longParam("msg_id", 0)));
        if (n == null || !n.get("to_user_id").getAsString().equals(user.get("user_id").getAsString())) {
            return BackendServer.error("no such notification");
        }
        JsonArray items = new JsonArray();
        JsonArray followers = n.has("followers") ? n.getAsJsonArray("followers") : new JsonArray();
        for (JsonElement f : followers) {
            JsonObject follower = f.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("msg_id", n.get("msg_id").getAsLong() * 100 + items.size() + 1);
            item.addProperty("create_time", follower.get("create_time").getAsLong());
            item.addProperty("type", n.get("type").getAsInt());
            item.add("user", userOf(follower.get("user_id").getAsString(), call.actor()));
            items.add(item);
        }
        return BackendServer.ok(page(items, call));
    }

    /**
     * GET push (local pull): hands out the newest push message published after the last one that
     * the app says it received (last_local_push_receive_time, seconds), as data.message (a JSON
     * string), with the seconds until the next pull.
     */
    private MockResponse push(BackendServer.Call call) {
        JsonObject data = new JsonObject();
        long received = call.longParam("last_local_push_receive_time", 0);
        JsonObject newest = null;
        for (JsonElement e : array("push_messages")) {
            JsonObject m = e.getAsJsonObject();
            long published = m.get("publish_time").getAsLong();
            if (published > received && (newest == null || published > newest.get("publish_time").getAsLong())) {
                newest = m;
            }
        }
        if (newest != null) {
            data.addProperty("message", newest.toString());
        }
        data.addProperty("next_schedule_duration", part().has("pull_interval")
                ? part().get("pull_interval").getAsLong() : 1800);
        data.addProperty("enable_show", 1);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("message", "success");
        envelope.addProperty("server_time", System.currentTimeMillis() / 1000);
        envelope.add("data", data);
        return BackendServer.json(envelope);
    }

    /** GET lockscreen-api /lockscreen/settings/: whether the lock screen is enabled. */
    private MockResponse lockScreenSettings(BackendServer.Call call) {
        JsonObject setting = new JsonObject();
        JsonObject lock = part().has("lockscreen") ? part().getAsJsonObject("lockscreen") : new JsonObject();
        setting.addProperty("is_lockscreen_enable", lock.has("enabled") && lock.get("enabled").getAsBoolean());
        JsonObject body = new JsonObject();
        body.addProperty("message", "success");
        body.add("lockscreen_setting", setting);
        return BackendServer.json(body);
    }

    /** POST lockscreen-api /user/action/batch/: keeps the posted actions. */
    private MockResponse lockScreenActions(BackendServer.Call call) {
        JsonObject posted = call.json();
        posted.addProperty("actor", call.actor());
        array("lockscreen_actions").add(posted);
        JsonObject body = new JsonObject();
        body.addProperty("message", "success");
        return BackendServer.json(body);
    }

    /**
     * POST lockscreen-api /lockscreen/stream/ {count}: the newest articles, less those that the
     * caller disliked on the lock screen, as cards {group_id, item_id, title, image_url, is_video,
     * open_url}.
     */
    private MockResponse lockScreenCells(BackendServer.Call call) {
        JsonObject body = call.json();
        long count = body.has("count") ? body.get("count").getAsLong() : 5;
        Set<String> disliked = new HashSet<>();
        for (JsonElement e : array("lockscreen_actions")) {
            JsonObject action = e.getAsJsonObject();
            if ("dislike".equals(action.get("action").getAsString()) && call.actor().equals(action.get("actor").getAsString())) {
                disliked.add(action.get("id").getAsString());
            }
        }
        List<JsonObject> newest = new ArrayList<>();
        for (JsonElement e : state.array("articles")) {
            if (!disliked.contains(e.getAsJsonObject().get("group_id").getAsString())) {
                newest.add(e.getAsJsonObject());
            }
        }
        newest.sort((x, y) -> Long.compare(y.get("behot_time").getAsLong(), x.get("behot_time").getAsLong()));
        JsonArray cells = new JsonArray();
        for (JsonObject a : newest.subList(0, (int) Math.min(count, newest.size()))) {
            JsonObject cell = new JsonObject();
            cell.add("group_id", a.get("group_id"));
            cell.add("item_id", a.get("item_id"));
            cell.add("title", a.get("title"));
            JsonElement image = a.has("large_image") ? a.get("large_image") : a.has("middle_image") ? a.get("middle_image")
                    : a.has("image_list") ? a.getAsJsonArray("image_list").get(0) : null;
            if (image != null) {
                cell.add("image_url", image.getAsJsonObject().get("url"));
            }
            cell.addProperty("is_video", a.has("has_video") && a.get("has_video").getAsBoolean());
            cell.addProperty("open_url", "sslocal://detail?group_id=" + a.get("group_id").getAsString()
                    + "&item_id=" + a.get("item_id").getAsString());
            cells.add(cell);
        }
        return BackendServer.ok(cells);
    }

    /** POST log /service/2/app_log/: keeps each event of the batch, with the batch's header. */
    private MockResponse appLog(BackendServer.Call call) {
        JsonObject batch;
        try {
            batch = new JsonParser().parse(call.body).getAsJsonObject();
        } catch (RuntimeException e) {
            return BackendServer.error("not a log batch");
        }
        if (!"ss_app_log".equals(batch.has("magic_tag") ? batch.get("magic_tag").getAsString() : null)) {
            return BackendServer.error("not a log batch");
        }
        JsonArray kept = array("app_log");
        for (String kind : new String[] {"event", "event_v3", "launch", "terminate", "log_data"}) {
            if (batch.has(kind) && batch.get(kind).isJsonArray()) {
                for (JsonElement e : batch.getAsJsonArray(kind)) {
                    JsonObject event = e.isJsonObject() ? e.getAsJsonObject().deepCopy() : new JsonObject();
                    event.addProperty("kind", kind);
                    if (batch.has("header")) {
                        event.add("header", batch.get("header"));
                    }
                    kept.add(event);
                }
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("message", "success");
        body.addProperty("server_time", System.currentTimeMillis() / 1000);
        return BackendServer.json(body);
    }

    /** POST log app_log_config: the log configuration kept in the seed. */
    private MockResponse appLogConfig(BackendServer.Call call) {
        JsonObject config = part().has("app_log_config") ? part().getAsJsonObject("app_log_config")
                : new JsonObject();
        return BackendServer.ok(config);
    }
}

/*
 * The server replacement (see BackendServer): the social part's calls, answered from State and from
 * what this part keeps of its own.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.google.gson.JsonElement;
import com.ss.android.framework.hybird.BaseJsBridgeHandler;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

final class SocialHandlers {
    private final State state;

    private SocialHandlers(State state) {
        this.state = state;
    }

    static void register(BackendServer server) {
        SocialHandlers h = new SocialHandlers(server.state);
        server.route("GET", "/api/584/login/email", h::loginEmail);
        server.route("GET", "/api/584/login/reset_password", h::resetPassword);
        server.route("GET", "/api/584/auth/get_user_info", h::userInfo);
        server.route("GET", "/api/584/auth/logout", h::logout);
        server.route("GET", "/api/584/auth/unbind", h::unbind);
        server.route("POST", "/api/584/auth/update_user_info", h::updateUserInfo);
        server.route("POST", "/api/584/image/upload", h::imageUpload);
        server.route("GET", "/api/584/image/uploaded/", h::uploadedImage);
        server.route("GET", "/api/584/user/profile/homepage", h::homepage);
        server.route("GET", "/api/584/subscription/subscribed_list", h::subscribedList);
        server.route("GET", "/api/584/subscription/media_category", h::mediaCategory);
        server.route("GET", "/api/584/subscription/media_collection", h::mediaCollection);
        server.route("GET", "/api/584/tpoints/balance", h::tpointBalance);
        server.route("POST", "/api/584/tpoints/cash_out", h::cashOut);
        server.route("POST", "/api/584/tpoints/do_task", h::doTask);
        server.route("POST", "/api/584/tpoints/check_invite", h::checkInvite);
        server.route("GET", "/api/584/tpoints/", h::tpointPage);
        server.route("*", "/buzzqa/v1/", h::wenda);
    }

    /** {message:"error", error_message, data:{name}}: the login calls' failure, named as the app reads it. */
    private static MockResponse failure(String name) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("message", "error");
        envelope.addProperty("error_message", name);
        JsonObject data = new JsonObject();
        data.addProperty("name", name);
        envelope.add("data", data);
        return BackendServer.json(envelope);
    }

    /** An array of this part's object in the state (made empty when missing). */
    private JsonArray list(String name) {
        JsonObject social = state.object("social");
        if (!social.has(name)) {
            social.add(name, new JsonArray());
        }
        return social.getAsJsonArray(name);
    }

    /** The account of an email, or null. */
    private JsonObject account(String email) {
        return email == null ? null : State.find(state.array("accounts"), "email", email.trim());
    }

    /** GET isub login/email?email&password: the password comes as the Base64 of its UTF-8 bytes. */
    private MockResponse loginEmail(BackendServer.Call call) {
        String email = call.param("email");
        String sent = call.param("password");
        if (email == null || email.isEmpty() || sent == null || sent.isEmpty()) {
            return failure("bad_parameter");
        }
        JsonObject account = account(email);
        if (account == null) {
            return failure("email_not_exists");
        }
        String password;
        try {
            password = new String(Base64.getDecoder().decode(sent), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return failure("bad_parameter");
        }
        if (!password.equals(account.get("password").getAsString())) {
            return failure("email_password_mismatched");
        }
        String userId = account.get("user_id").getAsString();
        JsonObject envelope = new JsonObject();
        envelope.addProperty("message", "success");
        envelope.addProperty("error_message", "");
        envelope.add("data", state.user(userId));
        return BackendServer.json(envelope).addHeader("Set-Cookie", State.SESSION_COOKIE + "="
                + state.openSession(userId) + "; Domain=.apphost.example; Path=/");
    }

    /** GET isub login/reset_password?email: known emails are answered with success (a mail would go out). */
    private MockResponse resetPassword(BackendServer.Call call) {
        String email = call.param("email");
        if (email == null || email.trim().isEmpty()) {
            return failure("bad_parameter");
        }
        if (account(email) == null) {
            return failure("email_not_exists");
        }
        JsonObject reset = new JsonObject();
        reset.addProperty("email", email.trim());
        list("password_resets").add(reset);
        return BackendServer.ok(new JsonObject());
    }

    /** GET isub auth/get_user_info: the signed-in user, else session_expired. */
    private MockResponse userInfo(BackendServer.Call call) {
        JsonObject user = call.user();
        return user == null ? failure("session_expired") : BackendServer.ok(user);
    }

    /** GET isub auth/logout: closes the session of the cookie. */
    private MockResponse logout(BackendServer.Call call) {
        if (call.user() == null) {
            return failure("session_expired");
        }
        state.closeSession(call.cookie(State.SESSION_COOKIE));
        return BackendServer.ok(new JsonObject());
    }

    /** GET isub auth/unbind?platform: drops that connection of the signed-in user. */
    private MockResponse unbind(BackendServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return failure("session_expired");
        }
        JsonArray connects = user.getAsJsonArray("connects");
        for (int i = 0; i < connects.size(); i++) {
            if (connects.get(i).getAsJsonObject().get("platform").getAsString().equals(call.param("platform"))) {
                if (connects.size() == 1 && user.get("email").getAsString().isEmpty()) {
                    return failure("disconnect_last_connect");
                }
                connects.remove(i);
                return BackendServer.ok(user);
            }
        }
        return failure("bad_parameter");
    }

    /**
     * POST isub auth/update_user_info {name?, avatar_uri?, newsletter_subscription?}: changes the user;
     * the avatar is an image that the caller uploaded.
     */
    private MockResponse updateUserInfo(BackendServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return failure("session_expired");
        }
        JsonObject body = call.json();
        if (body.has("name")) {
            String name = body.get("name").getAsString().trim();
            if (name.isEmpty()) {
                return failure("bad_parameter");
            }
            user.addProperty("name", name);
            user.addProperty("screen_name", name);
        }
        if (body.has("avatar_uri")) {
            JsonObject image = State.find(list("images"), "uri", body.get("avatar_uri").getAsString());
            if (image == null || !call.actor().equals(stringOf(image, "actor"))) {
                return failure("bad_parameter");
            }
            user.addProperty("avatar_url", image.get("url").getAsString());
        }
        if (body.has("newsletter_subscription")) {
            user.addProperty("newsletter_subscription", body.get("newsletter_subscription").getAsInt());
        }
        return BackendServer.ok(user);
    }

    /** POST i image/upload (multipart, part "image"): keeps the bytes, answers {uri, url, thumb_url_list}. */
    private MockResponse imageUpload(BackendServer.Call call) {
        byte[] bytes = call.part("image");
        if (bytes == null || bytes.length == 0) {
            return BackendServer.error("no image");
        }
        String uri = "upload/" + state.nextId();
        String url = "https://i.apphost.example/api/584/image/uploaded/" + uri.substring("upload/".length());
        uploads.put(uri, bytes);
        JsonObject image = new JsonObject();
        image.addProperty("uri", uri);
        image.addProperty("url", url);
        image.addProperty("actor", call.actor());
        list("images").add(image);
        JsonObject data = new JsonObject();
        data.addProperty("uri", uri);
        data.addProperty("url", url);
        JsonArray thumbs = new JsonArray();
        JsonObject thumb = new JsonObject();
        thumb.addProperty("url", url);
        thumbs.add(thumb);
        data.add("thumb_url_list", thumbs);
        data.add("url_list", thumbs);
        return BackendServer.ok(data);
    }

    /** The bytes of each uploaded image, by uri. */
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();

    /** GET i image/uploaded/ID: an uploaded image. */
    private MockResponse uploadedImage(BackendServer.Call call) {
        byte[] bytes = uploads.get("upload/" + call.path.substring("/api/584/image/uploaded/".length()));
        return bytes == null ? null : BackendServer.bytes("image/jpeg", bytes);
    }

    // ---- follows: the subscribe/unsubscribe actions that action/push keeps (target_type source_info)

    /** The source ids that an actor follows now: the last subscribe or unsubscribe of each id decides. */
    static Map<String, Boolean> follows(State state, String actor) {
        Map<String, Boolean> follows = new LinkedHashMap<>();
        for (JsonElement e : state.array("actions")) {
            JsonObject action = e.getAsJsonObject();
            String type = action.has("action_type") ? action.get("action_type").getAsString() : "";
            if (actor.equals(stringOf(action, "actor")) && action.has("id")
                    && ("subscribe".equals(type) || "unsubscribe".equals(type))) {
                String id = action.get("id").getAsString();
                follows.remove(id);
                if ("subscribe".equals(type)) {
                    follows.put(id, true);
                }
            }
        }
        return follows;
    }

    /** How many actors follow a source id now. */
    static int followers(State state, String sourceId) {
        Map<String, Boolean> latest = new LinkedHashMap<>();
        for (JsonElement e : state.array("actions")) {
            JsonObject action = e.getAsJsonObject();
            String type = stringOf(action, "action_type");
            if (action.has("id") && sourceId.equals(action.get("id").getAsString())
                    && ("subscribe".equals(type) || "unsubscribe".equals(type))) {
                latest.put(stringOf(action, "actor"), "subscribe".equals(type));
            }
        }
        int count = 0;
        for (boolean following : latest.values()) {
            count += following ? 1 : 0;
        }
        return count;
    }

    /**
     * The stream of category 72: the articles of the sources that the caller follows (the Follow tab's
     * feed), with a source id as category_parameter only that source's; with a user's id there and a
     * tab (a profile's post tab), that user's posts, followed or not.
     */
    static JsonArray followedFeed(State state, BackendServer.Call call) {
        String only = call.param("category_parameter");
        JsonObject user = only == null || only.isEmpty() || call.param("tab") == null ? null : state.user(only);
        Map<String, Boolean> follows = follows(state, call.actor());
        JsonArray items = new JsonArray();
        for (JsonElement e : state.array("articles")) {
            JsonObject article = e.getAsJsonObject();
            String name = stringOf(article, "source");
            JsonObject source = State.find(state.object("social").getAsJsonArray("sources"), "source_name", name);
            if (user != null ? name.equals(user.get("name").getAsString())
                    : source != null && follows.containsKey(source.get("source_id").getAsString())
                            && (only == null || only.isEmpty() || only.equals(source.get("source_id").getAsString()))) {
                // each item names its source, as the app reads it (Article, BlinkFeedStream)
                JsonObject item = article.deepCopy();
                if (source != null) {
                    JsonObject subscription = new JsonObject();
                    for (String field : new String[] {"source_id", "source_name", "icon_url"}) {
                        subscription.add(field, source.get(field));
                    }
                    subscription.addProperty("has_subscribed", follows.containsKey(source.get("source_id").getAsString()) ? 1 : 0);
                    item.add("subscription", subscription);
                }
                items.add(item);
            }
        }
        return items;
    }

    private static String stringOf(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    /** A source as the app reads it, with has_subscribed for the caller. */
    private JsonObject source(JsonObject seed, Map<String, Boolean> follows) {
        JsonObject source = new JsonObject();
        for (String field : new String[] {"source_id", "source_name", "icon_url", "description"}) {
            source.add(field, seed.get(field));
        }
        source.addProperty("has_subscribed", follows.containsKey(seed.get("source_id").getAsString()) ? 1 : 0);
        return source;
    }

    /** GET isub user/profile/homepage[?user_id]: a user's profile (the signed-in user's without user_id). */
    private MockResponse homepage(BackendServer.Call call) {
        String userId = call.param("user_id");
        JsonObject user = userId == null || userId.isEmpty() ? call.user() : state.user(userId);
        if (user == null) {
            return userId == null ? failure("session_expired") : BackendServer.error("no such user");
        }
        String id = user.get("user_id").getAsString();
        String actor = call.actor();
        JsonObject profile = new JsonObject();
        profile.add("user_id", user.get("user_id"));
        profile.add("media_id", user.get("user_id"));
        profile.add("name", user.get("name"));
        profile.add("avatar_url", user.get("avatar_url"));
        profile.add("description", user.get("description"));
        profile.addProperty("share_url", "https://www.apphost.example/user/" + id + "/");
        profile.addProperty("is_following", follows(state, actor).containsKey(id));
        profile.addProperty("is_followed", follows(state, "user:" + id).containsKey(
                actor.startsWith("user:") ? actor.substring("user:".length()) : ""));
        profile.addProperty("followers_count", followers(state, id));
        profile.addProperty("followings_count", follows(state, "user:" + id).size());
        int posts = 0;
        for (JsonElement e : state.array("articles")) {
            posts += user.get("name").getAsString().equals(stringOf(e.getAsJsonObject(), "source")) ? 1 : 0;
        }
        profile.addProperty("post_count", posts);
        // the likes (each actor's last digg or undigg of an article) and shares of the user's articles
        Map<String, Boolean> likes = new LinkedHashMap<>();
        int shares = 0;
        for (JsonElement e : state.array("actions")) {
            JsonObject action = e.getAsJsonObject();
            JsonObject article = action.has("group_id") ? state.article(action.get("group_id").getAsString()) : null;
            String type = stringOf(action, "action_type");
            if (article == null || !user.get("name").getAsString().equals(stringOf(article, "source"))
                    || !"article".equals(action.has("target_type") ? stringOf(action, "target_type") : "article")) {
                continue;
            }
            shares += type.startsWith("share") ? 1 : 0;
            if ("digg".equals(type) || "undigg".equals(type)) {
                likes.put(stringOf(action, "actor") + " " + action.get("group_id").getAsString(), "digg".equals(type));
            }
        }
        profile.addProperty("shared_count", shares);
        profile.addProperty("user_liked_count", Collections.frequency(likes.values(), true));
        profile.addProperty("user_status", user.has("user_status") ? user.get("user_status").getAsInt() : 1);
        JsonArray tabs = new JsonArray();
        JsonObject posted = new JsonObject();
        posted.addProperty("id", "post");
        posted.addProperty("is_default", true);
        posted.addProperty("show_name", "Posts");
        posted.addProperty("url", "https://i.apphost.example/api/584/stream?category=72&category_parameter=" + id);
        tabs.add(posted);
        profile.add("top_tab", tabs);
        return BackendServer.ok(profile);
    }

    /** GET i subscription/subscribed_list: the sources that the caller follows. */
    private MockResponse subscribedList(BackendServer.Call call) {
        Map<String, Boolean> follows = follows(state, call.actor());
        JsonArray list = new JsonArray();
        for (JsonElement e : state.object("social").getAsJsonArray("sources")) {
            if (follows.containsKey(e.getAsJsonObject().get("source_id").getAsString())) {
                list.add(source(e.getAsJsonObject(), follows));
            }
        }
        JsonObject data = new JsonObject();
        data.add("user_subscription_list", list);
        return BackendServer.ok(data);
    }

    /** The seed's sources of a category id. */
    private JsonArray sourcesOf(long categoryId, Map<String, Boolean> follows) {
        JsonArray sources = new JsonArray();
        for (JsonElement e : state.object("social").getAsJsonArray("sources")) {
            JsonObject seed = e.getAsJsonObject();
            if (seed.get("category_id").getAsLong() == categoryId) {
                sources.add(source(seed, follows));
            }
        }
        return sources;
    }

    /** GET i subscription/media_category: the Follow tab's groups (top, with their sources) and categories. */
    private MockResponse mediaCategory(BackendServer.Call call) {
        Map<String, Boolean> follows = follows(state, call.actor());
        JsonObject data = new JsonObject();
        JsonArray top = new JsonArray();
        JsonArray collapse = new JsonArray();
        for (JsonElement e : state.object("social").getAsJsonArray("categories")) {
            JsonObject seed = e.getAsJsonObject();
            JsonObject group = new JsonObject();
            group.add("id", seed.get("id"));
            group.add("name", seed.get("name"));
            JsonArray sources = sourcesOf(seed.get("id").getAsLong(), follows);
            group.addProperty("has_more", sources.size() > PAGE);
            if (seed.has("top") && seed.get("top").getAsBoolean()) {
                JsonArray shown = new JsonArray();
                for (int i = 0; i < sources.size() && i < PAGE; i++) {
                    shown.add(sources.get(i));
                }
                group.add("source", shown);
                top.add(group);
            } else {
                JsonObject category = null;
                for (JsonElement c : collapse) {
                    if (c.getAsJsonObject().get("title").equals(seed.get("title"))) {
                        category = c.getAsJsonObject();
                    }
                }
                if (category == null) {
                    category = new JsonObject();
                    category.add("title", seed.get("title"));
                    category.add("category", new JsonArray());
                    collapse.add(category);
                }
                category.getAsJsonArray("category").add(group);
            }
        }
        data.add("top", top);
        data.add("collapse", collapse);
        return BackendServer.ok(data);
    }

    /** How many sources a top group shows. */
    private static final int PAGE = 4;

    /** GET i subscription/media_collection?category_id&cursor&count: a page of a category's sources. */
    private MockResponse mediaCollection(BackendServer.Call call) {
        JsonArray all = sourcesOf(call.longParam("category_id", -1), follows(state, call.actor()));
        int cursor = (int) call.longParam("cursor", 0);
        int count = (int) call.longParam("count", 20);
        JsonArray page = new JsonArray();
        for (int i = cursor; i < all.size() && i < cursor + count; i++) {
            page.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("source", page);
        data.addProperty("has_more", cursor + count < all.size());
        data.addProperty("next_cursor", Math.min(cursor + count, all.size()));
        return BackendServer.ok(data);
    }

    // ---- T-points: each user's points and cash, kept in the part's "tpoints" object

    /** The signed-in user's T-point account (made from the seed's starting values when new). */
    private JsonObject tpointAccount(JsonObject user) {
        JsonObject tpoints = state.object("social").getAsJsonObject("tpoints");
        JsonObject accounts = tpoints.getAsJsonObject("accounts");
        String id = user.get("user_id").getAsString();
        if (!accounts.has(id)) {
            JsonObject account = new JsonObject();
            account.addProperty("points", 0);
            account.addProperty("cash", "0.00");
            account.add("records", new JsonArray());
            accounts.add(id, account);
        }
        return accounts.getAsJsonObject(id);
    }

    private JsonObject tpointSettings() {
        return state.object("social").getAsJsonObject("tpoints");
    }

    /** {message:"success", result, data} as the T-point calls answer. */
    private static MockResponse tpointAnswer(int result, JsonObject data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("message", "success");
        envelope.addProperty("result", result);
        envelope.add("data", data);
        return BackendServer.json(envelope);
    }

    private static void record(JsonObject account, String what, String change) {
        JsonObject record = new JsonObject();
        record.addProperty("what", what);
        record.addProperty("change", change);
        account.getAsJsonArray("records").add(record);
    }

    /** GET i tpoints/balance[?need_cash=1][&need_tpoints=1] */
    private MockResponse tpointBalance(BackendServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return failure("session_expired");
        }
        JsonObject account = tpointAccount(user);
        JsonObject settings = tpointSettings();
        JsonObject data = new JsonObject();
        if ("1".equals(call.param("need_tpoints"))) {
            JsonObject points = new JsonObject();
            points.add("balance", account.get("points"));
            points.add("introduce_fee", settings.get("introduce_fee"));
            data.add("tpoints", points);
        }
        if ("1".equals(call.param("need_cash"))) {
            JsonObject cash = new JsonObject();
            cash.add("balance", account.get("cash"));
            cash.add("currency", settings.get("currency"));
            cash.add("out_max", settings.get("out_max"));
            cash.add("out_min", settings.get("out_min"));
            data.add("cash", cash);
        }
        return BackendServer.ok(data);
    }

    /** POST i tpoints/cash_out {count}: takes count from the cash balance, within out_min..out_max. */
    private MockResponse cashOut(BackendServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return failure("session_expired");
        }
        JsonObject account = tpointAccount(user);
        JsonObject settings = tpointSettings();
        JsonObject body = call.json();
        int count = body.has("count") ? body.get("count").getAsInt() : 0;
        BigDecimal cash = new BigDecimal(account.get("cash").getAsString());
        JsonObject data = new JsonObject();
        if (count < settings.get("out_min").getAsInt() || count > settings.get("out_max").getAsInt()) {
            data.addProperty("message", "Cash out between " + settings.get("currency").getAsString()
                    + settings.get("out_min").getAsInt() + " and " + settings.get("currency").getAsString()
                    + settings.get("out_max").getAsInt());
            return tpointAnswer(1, data);
        }
        if (cash.compareTo(BigDecimal.valueOf(count)) < 0) {
            data.addProperty("message", "Not enough balance");
            return tpointAnswer(2, data);
        }
        account.addProperty("cash", cash.subtract(BigDecimal.valueOf(count)).setScale(2).toPlainString());
        record(account, "cash_out", "-" + count);
        data.addProperty("message", "Cash out of " + settings.get("currency").getAsString() + count + " requested");
        return tpointAnswer(0, data);
    }

    /** POST i tpoints/do_task {task_type, group_id?}: awards the task's points, up to its daily limit. */
    private MockResponse doTask(BackendServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return failure("session_expired");
        }
        JsonObject account = tpointAccount(user);
        JsonObject body = call.json();
        String type = body.has("task_type") ? body.get("task_type").getAsString() : "";
        JsonObject task = State.find(tpointSettings().getAsJsonArray("tasks"), "task_type", type);
        JsonObject data = new JsonObject();
        if (task == null) {
            data.addProperty("code", 2);
            data.addProperty("msg", "No such task");
            return BackendServer.ok(data);
        }
        int done = timesDone(account, type);
        if (done >= task.get("limit").getAsInt()) {
            data.addProperty("code", 1);
            data.addProperty("msg", "Task already done");
            return BackendServer.ok(data);
        }
        int award = task.get("award").getAsInt();
        account.addProperty("points", account.get("points").getAsInt() + award);
        record(account, "task_" + type, "+" + award);
        data.addProperty("code", 0);
        data.addProperty("msg", task.get("name").getAsString());
        data.addProperty("award", award);
        data.addProperty("check_in_days", "30".equals(type) ? done + 1 : 0);
        return BackendServer.ok(data);
    }

    /**
     * POST i tpoints/check_invite {code, invite_user_id?}: a new user's invite code (first 11
     * characters). A known code of another user answers result 0 and the invite page's schema; a
     * signed-in user is credited once.
     */
    private MockResponse checkInvite(BackendServer.Call call) {
        JsonObject user = call.user();
        JsonObject body = call.json();
        String code = body.has("code") ? body.get("code").getAsString().trim() : "";
        JsonObject settings = tpointSettings();
        JsonObject owner = State.find(settings.getAsJsonArray("invite_codes"), "code", code);
        JsonObject data = new JsonObject();
        if (owner == null || user != null && owner.get("user_id").getAsString().equals(user.get("user_id").getAsString())) {
            data.addProperty("result", 1);
            data.addProperty("message", "Invalid invite code");
            return BackendServer.ok(data);
        }
        JsonObject check = new JsonObject();
        check.addProperty("code", code);
        check.addProperty("actor", call.actor());
        list("invite_checks").add(check);
        if (user != null) {
            JsonObject account = tpointAccount(user);
            if (account.has("invited_by")) {
                data.addProperty("result", 2);
                data.addProperty("message", "An invite code was already used");
                return BackendServer.ok(data);
            }
            account.addProperty("invited_by", code);
            int fee = settings.get("introduce_fee").getAsInt();
            account.addProperty("points", account.get("points").getAsInt() + fee);
            record(account, "invited", "+" + fee);
            JsonObject inviter = tpointAccount(state.user(owner.get("user_id").getAsString()));
            inviter.addProperty("points", inviter.get("points").getAsInt() + fee);
            record(inviter, "invite", "+" + fee);
        }
        data.addProperty("result", 0);
        data.addProperty("schema", "sslocal://invite_page?code=" + code);
        return BackendServer.ok(data);
    }

    /** A page's link to a call of the app's bridge (BaseJsBridgeHandler's scheme; its host names the call). */
    private static String link(String call, String text) {
        return "<a href=\"" + BaseJsBridgeHandler.BRIDGE_SCHEME + "://" + call.replace("&", "&amp;") + "\">" + text + "</a>";
    }

    /** How many times the account has done a task (its records). */
    private static int timesDone(JsonObject account, String taskType) {
        int done = 0;
        for (JsonElement e : account.getAsJsonArray("records")) {
            done += ("task_" + taskType).equals(stringOf(e.getAsJsonObject(), "what")) ? 1 : 0;
        }
        return done;
    }

    /**
     * GET i tpoints/*_page: the T-point web pages, as HTML made from the signed-in user's account. The
     * income page links to cash out (while the cash reaches out_min) and, with tpoint_task=1, to the
     * task list; the task list links the reading task (task 10, while under its limit) to the about
     * page, which the app opens as page_name tpoint_about and rewards once it was read.
     */
    private MockResponse tpointPage(BackendServer.Call call) {
        String page = call.path.substring("/api/584/tpoints/".length());
        JsonObject user = call.user();
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(page).append("</title></head><body>");
        if (user == null) {
            html.append("<p>Log in to see your T-points.</p>");
        } else {
            JsonObject account = tpointAccount(user);
            JsonObject settings = tpointSettings();
            String currency = settings.get("currency").getAsString();
            switch (page) {
                case "income_page":
                case "cash_page":
                    html.append("<h1>").append(account.get("points").getAsInt()).append(" T-points</h1><p>Cash ")
                            .append(currency).append(account.get("cash").getAsString()).append("</p>");
                    if (new BigDecimal(account.get("cash").getAsString()).compareTo(settings.get("out_min").getAsBigDecimal()) >= 0) {
                        html.append("<p>").append(link("cash", "Cash out")).append("</p>");
                    }
                    if ("1".equals(call.param("tpoint_task"))) {
                        html.append("<p>").append(link("tpoint_task_list?enter_from=income", "Earn T-points")).append("</p>");
                    }
                    break;
                case "record_page":
                case "invite/list_page":
                    html.append("<ul>");
                    for (JsonElement e : account.getAsJsonArray("records")) {
                        JsonObject r = e.getAsJsonObject();
                        html.append("<li>").append(r.get("what").getAsString()).append(' ')
                                .append(r.get("change").getAsString()).append("</li>");
                    }
                    html.append("</ul>");
                    break;
                case "task_list_page":
                    html.append("<ul>");
                    for (JsonElement e : settings.getAsJsonArray("tasks")) {
                        JsonObject t = e.getAsJsonObject();
                        String type = t.get("task_type").getAsString();
                        int done = timesDone(account, type);
                        html.append("<li>").append(t.get("name").getAsString()).append(" +")
                                .append(t.get("award").getAsInt()).append(" (").append(done).append('/')
                                .append(t.get("limit").getAsInt()).append(')');
                        if ("10".equals(type) && done < t.get("limit").getAsInt()) {
                            html.append(' ').append(link("tpoint_task?task_id=10&page_name=tpoint_about"
                                    + "&title=About%20T-points&log_extra=%7B%7D&url=https%3A%2F%2Fi.apphost.example"
                                    + "%2Fapi%2F584%2Ftpoints%2Finstructions_page", "Read"));
                        }
                        html.append("</li>");
                    }
                    html.append("</ul>");
                    break;
                case "invite/index_page":
                    JsonObject own = State.find(settings.getAsJsonArray("invite_codes"), "user_id",
                            user.get("user_id").getAsString());
                    html.append("<p>Your invite code: ").append(own == null ? "-" : own.get("code").getAsString())
                            .append("</p><p>Each friend brings +").append(settings.get("introduce_fee").getAsInt())
                            .append("</p>");
                    break;
                case "instructions_page":
                    html.append("<p>Earn T-points with tasks; cash out from ").append(currency)
                            .append(settings.get("out_min").getAsInt()).append(" to ").append(currency)
                            .append(settings.get("out_max").getAsInt()).append(".</p><ul>");
                    for (JsonElement e : settings.getAsJsonArray("tasks")) {
                        JsonObject t = e.getAsJsonObject();
                        html.append("<li>").append(t.get("name").getAsString()).append(": +").append(t.get("award").getAsInt())
                                .append(" T-points, up to ").append(t.get("limit").getAsInt()).append(" times</li>");
                    }
                    html.append("<li>Invite a friend: +").append(settings.get("introduce_fee").getAsInt())
                            .append(" T-points for each of you</li></ul>");
                    break;
                default:
                    return null;
            }
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody(html.append("</body></html>").toString());
    }

    // ---- Q&A (i /buzzqa/v1/..., each with wd_version=1): {err_no, err_tips, data}

    private JsonObject qa() {
        return state.object("social").getAsJsonObject("qa");
    }

    private static MockResponse wendaOk(JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("err_no", 0);
        envelope.addProperty("err_tips", "");
        envelope.add("data", data);
        return BackendServer.json(envelope);
    }

    private static MockResponse wendaError(int errNo, String tips) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("err_no", errNo);
        envelope.addProperty("err_tips", tips);
        return BackendServer.json(envelope);
    }

    /** A user as the Q&A screens read it. */
    private JsonObject wendaUser(String userId, String actor) {
        JsonObject seed = state.user(userId);
        JsonObject user = new JsonObject();
        user.addProperty("user_id", userId);
        user.addProperty("uname", seed == null ? "" : seed.get("name").getAsString());
        user.addProperty("avatar_url", seed == null ? "" : seed.get("avatar_url").getAsString());
        user.addProperty("user_intro", seed == null ? "" : seed.get("description").getAsString());
        user.addProperty("user_schema", "sslocal://user_profile?user_id=" + userId);
        user.addProperty("is_following", follows(state, actor).containsKey(userId));
        return user;
    }

    /** Whether the actor's last action of this kind on an id is "on" (digg, bury, follow). */
    private boolean marked(String kind, String id, String actor) {
        JsonObject marks = qa().getAsJsonObject("marks");
        String key = kind + ":" + id;
        return marks.has(key) && marks.getAsJsonArray(key).contains(new com.google.gson.JsonPrimitive(actor));
    }

    private int markCount(String kind, String id) {
        JsonObject marks = qa().getAsJsonObject("marks");
        String key = kind + ":" + id;
        return marks.has(key) ? marks.getAsJsonArray(key).size() : 0;
    }

    private void mark(String kind, String id, String actor, boolean on) {
        JsonObject marks = qa().getAsJsonObject("marks");
        String key = kind + ":" + id;
        if (!marks.has(key)) {
            marks.add(key, new JsonArray());
        }
        JsonArray who = marks.getAsJsonArray(key);
        com.google.gson.JsonPrimitive me = new com.google.gson.JsonPrimitive(actor);
        who.remove(me);
        if (on) {
            who.add(me);
        }
    }

    private int commentCount(String ansid) {
        int count = 0;
        for (JsonElement e : qa().getAsJsonArray("comments")) {
            count += ansid.equals(stringOf(e.getAsJsonObject(), "ansid")) ? 1 : 0;
        }
        return count;
    }

    private JsonObject answer(JsonObject seed, String actor) {
        String ansid = seed.get("ansid").getAsString();
        JsonObject question = State.find(qa().getAsJsonArray("questions"), "qid", seed.get("qid").getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("ansid", ansid);
        answer.add("qid", seed.get("qid"));
        answer.addProperty("answer_schema", "sslocal://answer_detail?ansid=" + ansid);
        answer.add("content", seed.get("content"));
        answer.addProperty("is_digg", marked("digg", ansid, actor) ? 1 : 0);
        answer.addProperty("is_buryed", marked("bury", ansid, actor) ? 1 : 0);
        answer.addProperty("digg_count", markCount("digg", ansid));
        answer.addProperty("bury_count", markCount("bury", ansid));
        answer.addProperty("comment_count", commentCount(ansid));
        answer.add("user", wendaUser(seed.get("user_id").getAsString(), actor));
        JsonObject share = new JsonObject();
        share.add("title", question.get("title"));
        share.addProperty("content", seed.get("content").getAsString().replaceAll("<[^>]*>", ""));
        share.addProperty("share_url", "https://www.apphost.example/answer/" + ansid + "/");
        answer.add("share_data", share);
        answer.add("large_image_list", new JsonArray());
        return answer;
    }

    private JsonObject question(JsonObject seed, String actor) {
        String qid = seed.get("qid").getAsString();
        int nice = 0;
        int folded = 0;
        for (JsonElement e : qa().getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            if (qid.equals(a.get("qid").getAsString())) {
                if (a.has("folded") && a.get("folded").getAsBoolean()) {
                    folded++;
                } else {
                    nice++;
                }
            }
        }
        JsonObject question = new JsonObject();
        question.addProperty("qid", qid);
        question.add("title", seed.get("title"));
        JsonObject content = new JsonObject();
        content.add("text", seed.get("text"));
        content.add("large_image_list", new JsonArray());
        question.add("content", content);
        question.addProperty("nice_ans_count", nice);
        question.addProperty("normal_ans_count", folded);
        question.addProperty("follow_count", markCount("follow", qid));
        question.addProperty("is_follow", marked("follow", qid, actor) ? 1 : 0);
        question.addProperty("status", 1);
        question.add("is_anonymous_ask", seed.get("is_anonymous_ask"));
        boolean own = actor.equals("user:" + seed.get("user_id").getAsString());
        question.addProperty("can_delete", own ? 1 : 0);
        question.addProperty("can_edit", own ? 1 : 0);
        question.addProperty("post_answer_url", "sslocal://answer_post?qid=" + qid);
        question.addProperty("question_list_schema", "sslocal://answer_list?qid=" + qid);
        JsonObject share = new JsonObject();
        share.add("title", seed.get("title"));
        share.add("content", seed.get("text"));
        share.addProperty("share_url", "https://www.apphost.example/question/" + qid + "/");
        question.add("share_data", share);
        return question;
    }

    /**
     * The stream's items and a Q&A cell (cell_type 204) for each question that the seed puts in a
     * feed (its category and behot_time), with the question as the caller sees it now.
     */
    static JsonArray withQuestions(State state, JsonArray items, String actor) {
        SocialHandlers h = new SocialHandlers(state);
        for (JsonElement e : h.qa().getAsJsonArray("questions")) {
            JsonObject seed = e.getAsJsonObject();
            if (seed.has("category")) {
                JsonObject cell = new JsonObject();
                cell.addProperty("cell_type", 204);
                cell.add("group_id", seed.get("qid"));
                cell.add("category", seed.get("category"));
                cell.add("behot_time", seed.get("behot_time"));
                cell.add("source", state.user(seed.get("user_id").getAsString()).get("name"));
                cell.addProperty("schema", "sslocal://answer_list?qid=" + seed.get("qid").getAsString());
                cell.addProperty("display_type", 0);
                cell.add("question", h.question(seed, actor));
                items.add(cell);
            }
        }
        return items;
    }

    /** The answers of a question, newest first: the shown ones, or the folded ones. */
    private JsonArray answersOf(String qid, boolean folded, String actor) {
        JsonArray list = new JsonArray();
        JsonArray all = qa().getAsJsonArray("answers");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject a = all.get(i).getAsJsonObject();
            boolean isFolded = a.has("folded") && a.get("folded").getAsBoolean();
            if (qid.equals(a.get("qid").getAsString()) && isFolded == folded) {
                list.add(answer(a, actor));
            }
        }
        return list;
    }

    private static JsonArray page(JsonArray all, int offset, int count) {
        JsonArray page = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + count; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    /** Every Q&A call: the path after /buzzqa/v1/ names it. */
    private MockResponse wenda(BackendServer.Call call) {
        String path = call.path.substring("/buzzqa/v1/".length());
        String actor = call.actor();
        JsonObject user = call.user();
        int offset = (int) call.longParam("offset", 0);
        int count = (int) call.longParam("count", 12);
        if (path.equals("question/brow/") || path.equals("questionother/brow/")) {
            JsonObject seed = State.find(qa().getAsJsonArray("questions"), "qid", String.valueOf(call.param("qid")));
            if (seed == null) {
                return wendaError(1, "No such question");
            }
            boolean folded = path.startsWith("questionother");
            JsonArray all = answersOf(seed.get("qid").getAsString(), folded, actor);
            JsonObject data = new JsonObject();
            if (!folded) {
                data.add("question", question(seed, actor));
                data.addProperty("fold_schema", "sslocal://answer_list_more?qid=" + seed.get("qid").getAsString());
            }
            data.add("ans_list", page(all, offset, count));
            data.addProperty("has_more", offset + count < all.size() ? 1 : 0);
            data.addProperty("offset", Math.min(offset + count, all.size()));
            return wendaOk(data);
        }
        if (path.startsWith("answer/detail/") || path.equals("answer/information/")) {
            String ansid = path.startsWith("answer/detail/")
                    ? path.substring("answer/detail/".length()).replace("/", "") : call.param("ansid");
            JsonObject seed = State.find(qa().getAsJsonArray("answers"), "ansid", String.valueOf(ansid));
            if (seed == null) {
                return wendaError(1, "No such answer");
            }
            JsonObject data = new JsonObject();
            data.add("answer", answer(seed, actor));
            if (path.startsWith("answer/detail/")) {
                data.add("wenda_extra", new JsonObject());
                data.addProperty("wenda_detail_type", 0);
                data.addProperty("smart_type", 0);
            } else {
                data.add("question", question(State.find(qa().getAsJsonArray("questions"), "qid",
                        seed.get("qid").getAsString()), actor));
                data.addProperty("context", "");
                data.addProperty("etag", String.valueOf(commentCount(ansid) + markCount("digg", ansid)));
            }
            return wendaOk(data);
        }
        if (path.equals("comment/list/")) {
            String ansid = String.valueOf(call.param("ansid"));
            JsonArray all = new JsonArray();
            JsonArray comments = qa().getAsJsonArray("comments");
            for (int i = comments.size() - 1; i >= 0; i--) {
                JsonObject c = comments.get(i).getAsJsonObject();
                if (ansid.equals(c.get("ansid").getAsString())) {
                    all.add(comment(c, actor));
                }
            }
            JsonObject data = new JsonObject();
            data.add("comments", page(all, offset, count));
            data.addProperty("comment_count", all.size());
            data.addProperty("has_more", offset + count < all.size() ? 1 : 0);
            data.addProperty("offset", Math.min(offset + count, all.size()));
            return wendaOk(data);
        }
        if (path.equals("upload/image/")) {
            byte[] bytes = call.part("image");
            if (bytes == null) {
                bytes = call.bodyBytes;
            }
            String uri = "upload/" + state.nextId();
            uploads.put(uri, bytes);
            JsonObject image = new JsonObject();
            image.addProperty("uri", uri);
            image.addProperty("url", "https://i.apphost.example/api/584/image/uploaded/" + uri.substring("upload/".length()));
            list("images").add(image);
            JsonObject envelope = new JsonObject();
            envelope.addProperty("message", "success");
            JsonObject data = new JsonObject();
            data.addProperty("web_uri", uri);
            envelope.add("data", data);
            return BackendServer.json(envelope);
        }
        if (!path.startsWith("commit/")) {
            return null;
        }
        if (user == null) {
            return wendaError(2, "Log in first");
        }
        String userId = user.get("user_id").getAsString();
        switch (path) {
            case "commit/postcomment/": {
                String text = call.param("text") == null ? "" : call.param("text").trim();
                if (text.isEmpty() || State.find(qa().getAsJsonArray("answers"), "ansid", String.valueOf(call.param("ansid"))) == null) {
                    return wendaError(1, "Nothing to post");
                }
                JsonObject c = new JsonObject();
                c.addProperty("comment_id", String.valueOf(state.nextId()));
                c.addProperty("ansid", call.param("ansid"));
                c.addProperty("content", text);
                c.addProperty("user_id", userId);
                c.addProperty("create_time", System.currentTimeMillis() / 1000);
                qa().getAsJsonArray("comments").add(c);
                return wendaOk(comment(c, actor));
            }
            case "commit/postanswer/": {
                String content = call.param("content") == null ? "" : call.param("content").trim();
                JsonObject q = State.find(qa().getAsJsonArray("questions"), "qid", String.valueOf(call.param("qid")));
                if (q == null || content.replaceAll("<[^>]*>", "").trim().isEmpty()) {
                    return wendaError(1, "Nothing to post");
                }
                JsonObject a = new JsonObject();
                a.addProperty("ansid", String.valueOf(state.nextId()));
                a.add("qid", q.get("qid"));
                a.addProperty("content", content);
                a.addProperty("user_id", userId);
                a.addProperty("ban_comment", "1".equals(call.param("ban_comment")));
                // a new answer is a normal one: the question page counts it among the folded answers
                a.addProperty("folded", true);
                qa().getAsJsonArray("answers").add(a);
                return wendaOk(answer(a, actor));
            }
            case "commit/postquestion/":
            case "commit/editquestion/": {
                String title = call.param("title") == null ? "" : call.param("title").trim();
                if (title.isEmpty()) {
                    return wendaError(1, "A question needs a title");
                }
                JsonObject q = path.equals("commit/editquestion/")
                        ? State.find(qa().getAsJsonArray("questions"), "qid", String.valueOf(call.param("qid"))) : new JsonObject();
                if (q == null || q.has("user_id") && !userId.equals(q.get("user_id").getAsString())) {
                    return wendaError(1, "No such question");
                }
                if (!q.has("qid")) {
                    q.addProperty("qid", String.valueOf(state.nextId()));
                    q.addProperty("user_id", userId);
                    qa().getAsJsonArray("questions").add(q);
                }
                q.addProperty("title", title);
                q.addProperty("text", call.param("content") == null ? "" : call.param("content"));
                q.addProperty("is_anonymous_ask", "1".equals(call.param("is_anonymous_ask")) ? 1 : 0);
                JsonObject data = new JsonObject();
                data.add("qid", q.get("qid"));
                data.addProperty("schema", "sslocal://answer_list?qid=" + q.get("qid").getAsString());
                return wendaOk(data);
            }
            case "commit/digganswer/":
                mark("digg", String.valueOf(call.param("ansid")), actor, !"1".equals(call.param("digg_type")));
                return wendaOk(new JsonObject());
            case "commit/buryanswer/":
                mark("bury", String.valueOf(call.param("ansid")), actor, !"1".equals(call.param("bury_type")));
                return wendaOk(new JsonObject());
            case "commit/diggcomment/":
                mark("digg_comment", String.valueOf(call.param("comment_id")), actor, !"1".equals(call.param("digg_type")));
                return wendaOk(new JsonObject());
            case "commit/followquestion/":
                mark("follow", String.valueOf(call.param("qid")), actor, "1".equals(call.param("follow_type")));
                return wendaOk(new JsonObject());
            case "commit/deletecomment/": {
                JsonArray comments = qa().getAsJsonArray("comments");
                for (int i = 0; i < comments.size(); i++) {
                    JsonObject c = comments.get(i).getAsJsonObject();
                    if (c.get("comment_id").getAsString().equals(call.param("comment_id"))
                            && c.get("user_id").getAsString().equals(userId)) {
                        comments.remove(i);
                        return wendaOk(new JsonObject());
                    }
                }
                return wendaError(1, "No such comment");
            }
            case "commit/deletequestion/": {
                JsonArray questions = qa().getAsJsonArray("questions");
                for (int i = 0; i < questions.size(); i++) {
                    JsonObject q = questions.get(i).getAsJsonObject();
                    if (q.get("qid").getAsString().equals(call.param("qid")) && q.get("user_id").getAsString().equals(userId)) {
                        questions.remove(i);
                        return wendaOk(new JsonObject());
                    }
                }
                return wendaError(1, "No such question");
            }
            case "commit/report/": {
                JsonObject report = new JsonObject();
                report.addProperty("gid", call.param("gid"));
                report.addProperty("report_type", call.param("report_type"));
                report.addProperty("actor", actor);
                list("reports").add(report);
                return wendaOk(new JsonObject());
            }
            default:
                return null;
        }
    }

    private JsonObject comment(JsonObject seed, String actor) {
        String id = seed.get("comment_id").getAsString();
        JsonObject comment = new JsonObject();
        comment.addProperty("comment_id", id);
        comment.add("content", seed.get("content"));
        comment.add("create_time", seed.get("create_time"));
        comment.addProperty("digg_count", markCount("digg_comment", id));
        comment.addProperty("user_digg", marked("digg_comment", id, actor) ? 1 : 0);
        comment.add("user", wendaUser(seed.get("user_id").getAsString(), actor));
        return comment;
    }
}

/*
 * The server replacement (see BackendServer): the detail part's calls, answered from State and from
 * what this part keeps of its own ("detail" in seed.json: comments, feedback, reads, reports).
 * Diggs, favourites and comment diggs come from the shared "actions" array (action/push).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

final class DetailHandlers {
    private final State state;

    private DetailHandlers(State state) {
        this.state = state;
    }

    static void register(BackendServer server) {
        DetailHandlers h = new DetailHandlers(server.state);
        // the feed shows each article's comment count as the comments kept here make it
        for (JsonElement e : server.state.array("articles")) {
            JsonObject article = e.getAsJsonObject();
            article.addProperty("comment_count", h.commentsOf(article.get("group_id").getAsString()).size());
        }
        server.route("POST", "/api/584/action/push", h::actionPush);
        server.route("GET", "/api/584/article/content/", h::articleContent);
        server.route("GET", "/api/584/article/full/", h::articleContent);
        server.route("GET", "/api/584/article/info", h::articleInfo);
        server.route("GET", "/api/584/comment/comments", h::comments);
        server.route("POST", "/api/584/comment/post_comment", h::postComment);
        server.route("POST", "/api/584/comment/delete_comment", h::deleteComment);
        server.route("GET", "/api/584/comment/detail", h::commentDetail);
        server.route("GET", "/api/584/comment/replies", h::commentDetail);
        server.route("POST", "/api/584/feedback/report_json", h::report);
        server.route("GET", "/api/584/feedback/list", h::feedbackList);
        server.route("GET", "/api/584/favorites", call -> h.itemList(call, h.marked(call.actor(), "favorite", "unfavorite")));
        server.route("GET", "/api/584/liked", call -> h.itemList(call, h.marked(call.actor(), "digg", "undigg")));
        server.route("GET", "/api/584/history", call -> h.itemList(call, h.reads(call.actor())));
        server.route("POST", "/api/584/history/delete", h::historyDelete);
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

    /** GET i /api/584/article/content|full/1/{group_id}/{item_id}/{aggr_type}: the article with its HTML. */
    private MockResponse articleContent(BackendServer.Call call) {
        String[] parts = call.path.split("/");
        if (parts.length < 8) {
            return null;
        }
        JsonObject article = state.article(parts[6]);
        if (article == null) {
            return null;
        }
        // no read is counted here: lists preload their items' content; the page asks article/info
        JsonObject answer = withCounts(article.deepCopy(), call.actor());
        if (!answer.has("content")) {
            // an article kept without its text (a gallery) answers its abstract as its content
            answer.addProperty("content", "<p>" + (answer.has("abstract") ? answer.get("abstract").getAsString()
                    : answer.get("title").getAsString()) + "</p>");
        }
        if (answer.has("gallery")) {
            // each picture as the detail reads it: {image:{uri, url, url_list}, description}
            JsonArray gallery = new JsonArray();
            for (JsonElement e : answer.getAsJsonArray("gallery")) {
                JsonObject picture = e.getAsJsonObject();
                if (!picture.has("image") && picture.has("url")) {
                    JsonObject entry = new JsonObject();
                    JsonObject image = State.image(picture.get("url"));
                    image.add("uri", picture.get("url"));
                    entry.add("image", image);
                    entry.add("description", picture.get("description"));
                    picture = entry;
                }
                gallery.add(picture);
            }
            answer.add("gallery", gallery);
        }
        // the app keeps the content as long as the answer's max-age says
        return BackendServer.ok(answer)
                .setHeader("Cache-Control", "max-age=600").setHeader("ETag", "\"" + parts[6] + "\"");
    }

    /** GET i /api/584/article/info: counts, the caller's digg and favourite, the share url, related news. */
    private MockResponse articleInfo(BackendServer.Call call) {
        String groupId = call.param("group_id");
        JsonObject article = groupId == null ? null : state.article(groupId);
        if (article == null) {
            return BackendServer.error("no such article");
        }
        String actor = call.actor();
        // a read: the app asks the info for the page a person sees, not for a page built to the side
        markRead(actor, groupId);
        JsonObject info = withCounts(new JsonObject(), actor);
        JsonObject counted = withCounts(article.deepCopy(), actor);
        for (String key : new String[] {"digg_count", "bury_count", "comment_count", "repin_count", "user_digg",
                "user_repin", "share_url"}) {
            if (counted.has(key)) {
                info.add(key, counted.get(key));
            }
        }
        info.addProperty("group_id", article.get("group_id").getAsLong());
        info.addProperty("info_flag", 0x01 | 0x02 | 0x04);
        JsonArray related = new JsonArray();
        String category = article.has("category") ? article.get("category").getAsString() : "";
        // other articles of the same channel first, then the rest, at most five
        for (int pass = 0; pass < 2 && related.size() < 5; pass++) {
            for (JsonElement e : state.array("articles")) {
                JsonObject other = e.getAsJsonObject();
                boolean sameChannel = category.equals(other.has("category") ? other.get("category").getAsString() : "");
                if (related.size() < 5 && !other.get("group_id").getAsString().equals(groupId)
                        && sameChannel == (pass == 0)) {
                    related.add(brief(other));
                }
            }
        }
        info.add("related", related);
        return BackendServer.ok(info);
    }

    /** The fields of a related entry: ids, title, source, pictures, a video's video and author, counts. */
    private static JsonObject brief(JsonObject article) {
        JsonObject o = new JsonObject();
        for (String key : new String[] {"group_id", "item_id", "aggr_type", "article_type", "detail_type", "title",
                "source", "abstract", "article_url", "share_url", "middle_image", "large_image", "image_list",
                "has_video", "video", "author", "publish_time", "behot_time", "comment_count", "digg_count"}) {
            if (article.has(key)) {
                o.add(key, article.get(key).deepCopy());
            }
        }
        return State.withUris(o);
    }


    /** The article's digg, comment and favourite counts and the actor's own digg and favourite, from the state. */
    private JsonObject withCounts(JsonObject article, String actor) {
        if (!article.has("group_id")) {
            return article;
        }
        String groupId = article.get("group_id").getAsString();
        int diggs = 0;
        int repins = 0;
        for (Map.Entry<String, Map<String, Long>> e : markedByActor("digg", "undigg").entrySet()) {
            diggs += e.getValue().containsKey(groupId) ? 1 : 0;
        }
        for (Map.Entry<String, Map<String, Long>> e : markedByActor("favorite", "unfavorite").entrySet()) {
            repins += e.getValue().containsKey(groupId) ? 1 : 0;
        }
        int seedDiggs = article.has("digg_count") ? article.get("digg_count").getAsInt() : 0;
        article.addProperty("digg_count", seedDiggs + diggs);
        article.addProperty("repin_count", repins);
        article.addProperty("comment_count", commentsOf(groupId).size());
        article.addProperty("user_digg", marked(actor, "digg", "undigg").containsKey(groupId) ? 1 : 0);
        article.addProperty("user_repin", marked(actor, "favorite", "unfavorite").containsKey(groupId) ? 1 : 0);
        return article;
    }

    /**
     * For each actor, the articles that its last action of the pair set (e.g. favorite/unfavorite)
     * leaves set, with the time (seconds) it was set. Times follow the order the actions came in:
     * each is at least one second after the one before, so that list pages never tie.
     */
    private Map<String, Map<String, Long>> markedByActor(String set, String unset) {
        Map<String, Map<String, Long>> byActor = new LinkedHashMap<>();
        long last = 0;
        for (JsonElement e : state.array("actions")) {
            JsonObject a = e.getAsJsonObject();
            long time = Math.max(a.has("time") ? a.get("time").getAsLong() : 0, last + 1);
            last = time;
            String type = a.has("action_type") ? a.get("action_type").getAsString() : "";
            String target = a.has("target_type") ? a.get("target_type").getAsString() : "article";
            if (!"article".equals(target) || !a.has("group_id") || !a.has("actor")) {
                continue;
            }
            Map<String, Long> marks = byActor.computeIfAbsent(a.get("actor").getAsString(), k -> new LinkedHashMap<>());
            String groupId = a.get("group_id").getAsString();
            if (type.equals(set)) {
                marks.remove(groupId);
                marks.put(groupId, time);
            } else if (type.equals(unset)) {
                marks.remove(groupId);
            }
        }
        return byActor;
    }

    private Map<String, Long> marked(String actor, String set, String unset) {
        Map<String, Long> marks = markedByActor(set, unset).get(actor);
        return marks == null ? new LinkedHashMap<>() : marks;
    }

    /** A read of the article by the actor: it goes to the top of the actor's history. */
    private void markRead(String actor, String groupId) {
        JsonArray reads = state.object("detail").has("reads") ? state.object("detail").getAsJsonArray("reads") : null;
        if (reads == null) {
            reads = new JsonArray();
            state.object("detail").add("reads", reads);
        }
        long last = 0;
        for (int i = reads.size() - 1; i >= 0; i--) {
            JsonObject r = reads.get(i).getAsJsonObject();
            last = Math.max(last, r.get("time").getAsLong());
            if (r.get("actor").getAsString().equals(actor) && r.get("group_id").getAsString().equals(groupId)) {
                reads.remove(i);
            }
        }
        JsonObject read = new JsonObject();
        read.addProperty("actor", actor);
        read.addProperty("group_id", Long.parseLong(groupId));
        read.addProperty("time", Math.max(System.currentTimeMillis() / 1000, last + 1));
        reads.add(read);
    }

    private Map<String, Long> reads(String actor) {
        Map<String, Long> marks = new LinkedHashMap<>();
        if (state.object("detail").has("reads")) {
            for (JsonElement e : state.object("detail").getAsJsonArray("reads")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("actor").getAsString().equals(actor)) {
                    marks.put(r.get("group_id").getAsString(), r.get("time").getAsLong());
                }
            }
        }
        return marks;
    }

    /** POST isub /api/584/history/delete {groups:[{id}], type:"read"}, id a group id: the reads leave the caller's history. */
    private MockResponse historyDelete(BackendServer.Call call) {
        JsonObject body = call.json();
        if (!body.has("groups") || !state.object("detail").has("reads")) {
            return BackendServer.ok(new JsonObject());
        }
        String actor = call.actor();
        JsonArray reads = state.object("detail").getAsJsonArray("reads");
        for (JsonElement g : body.getAsJsonArray("groups")) {
            String groupId = g.getAsJsonObject().get("id").getAsString();
            for (int i = reads.size() - 1; i >= 0; i--) {
                JsonObject r = reads.get(i).getAsJsonObject();
                if (r.get("actor").getAsString().equals(actor) && r.get("group_id").getAsString().equals(groupId)) {
                    reads.remove(i);
                }
            }
        }
        return BackendServer.ok(new JsonObject());
    }

    /**
     * GET isub favorites / liked / history (order desc, max_repin_time in seconds, count): the marked
     * articles, newest first, behot_time and user_repin_time being when each was marked.
     */
    private MockResponse itemList(BackendServer.Call call, Map<String, Long> marks) {
        double maxTime = call.param("max_repin_time") == null ? Double.MAX_VALUE
                : Double.parseDouble(call.param("max_repin_time"));
        int count = (int) call.longParam("count", 20);
        List<Map.Entry<String, Long>> entries = new ArrayList<>(marks.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray items = new JsonArray();
        boolean hasMore = false;
        for (Map.Entry<String, Long> e : entries) {
            JsonObject article = state.article(e.getKey());
            if (article == null || e.getValue() >= maxTime) {
                continue;
            }
            if (items.size() == count) {
                hasMore = true;
                break;
            }
            JsonObject item = withCounts(article.deepCopy(), call.actor());
            item.remove("content");
            item.add("display_time", item.has("publish_time") ? item.get("publish_time") : item.get("behot_time"));
            item.addProperty("cell_type", 0);
            item.addProperty("behot_time", e.getValue());
            item.addProperty("user_repin_time", e.getValue());
            items.add(State.withUris(item));
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        data.addProperty("has_more", hasMore);
        return BackendServer.ok(data);
    }

    /** Every comment and reply that the server holds; an empty list is kept at the first ask. */
    private JsonArray comments() {
        JsonObject detail = state.object("detail");
        if (!detail.has("comments")) {
            detail.add("comments", new JsonArray());
        }
        return detail.getAsJsonArray("comments");
    }

    private List<JsonObject> commentsOf(String groupId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : comments()) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("group_id").getAsString().equals(groupId)) {
                found.add(c);
            }
        }
        return found;
    }

    /** The comment as the app reads it: digg count and the actor's digg from the comment diggs posted. */
    private JsonObject commentView(JsonObject comment, String actor) {
        JsonObject c = comment.deepCopy();
        String id = c.get("id").getAsString();
        Map<String, Boolean> byActor = diggers(id);
        int seed = c.has("digg_count") ? c.get("digg_count").getAsInt() : 0;
        c.addProperty("digg_count", seed + byActor.size());
        c.addProperty("user_digg", byActor.containsKey(actor) ? 1 : 0);
        c.addProperty("reply_count", repliesOf(comment).size());
        return c;
    }

    /** The comments that answer this one, in the order they were posted. */
    private List<JsonObject> repliesOf(JsonObject comment) {
        List<JsonObject> replies = new ArrayList<>();
        for (JsonObject other : commentsOf(comment.get("group_id").getAsString())) {
            if (replyTo(other) == comment.get("id").getAsLong()) {
                replies.add(other);
            }
        }
        return replies;
    }

    /** Who likes the comment now (their "actor"), from the comment diggs and undiggs posted. */
    private Map<String, Boolean> diggers(String id) {
        Map<String, Boolean> byActor = new LinkedHashMap<>();
        for (JsonElement e : state.array("actions")) {
            JsonObject a = e.getAsJsonObject();
            String target = a.has("target_type") ? a.get("target_type").getAsString() : "";
            JsonElement cid = a.has("comment_id") ? a.get("comment_id") : a.get("id");
            if ("comment".equals(target) && cid != null && cid.getAsString().equals(id) && a.has("actor")) {
                String type = a.get("action_type").getAsString();
                if ("digg".equals(type)) {
                    byActor.put(a.get("actor").getAsString(), true);
                } else if ("undigg".equals(type)) {
                    byActor.remove(a.get("actor").getAsString());
                }
            }
        }
        return byActor;
    }

    /**
     * GET i /api/584/comment/comments (group_id, offset, count): the article's comments, newest first,
     * each followed by its replies, oldest first, with their place among them (reply_index).
     */
    private MockResponse comments(BackendServer.Call call) {
        List<JsonObject> comments = commentsOf(String.valueOf(call.longParam("group_id", 0)));
        comments.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject comment : comments) {
            if (replyTo(comment) == 0) {
                all.add(comment);
                int index = 0;
                for (JsonObject answer : repliesOf(comment)) {
                    JsonObject reply = answer.deepCopy();
                    reply.addProperty("reply_index", index++);
                    all.add(reply);
                }
            }
        }
        int offset = (int) call.longParam("offset", 0);
        int count = (int) call.longParam("count", 20);
        JsonArray page = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + count; i++) {
            page.add(commentView(all.get(i), call.actor()));
        }
        JsonObject data = new JsonObject();
        data.add("data", page);
        data.addProperty("has_more", offset + count < all.size());
        data.addProperty("total_count", all.size());
        return BackendServer.ok(data);
    }

    /**
     * GET i /api/584/comment/detail and /api/584/comment/replies (comment_id, offset, count): the
     * comment, the users who like it (diggs), its liked replies, most liked first (hot_reply, on the
     * first page), and its other replies, oldest first, from offset (reply, reply_has_more,
     * reply_cursor); an error for a comment that it does not hold.
     */
    private MockResponse commentDetail(BackendServer.Call call) {
        JsonObject comment = State.find(comments(), "id", call.param("comment_id"));
        if (comment == null) {
            return BackendServer.error("no such comment");
        }
        JsonArray diggs = new JsonArray();
        for (String actor : diggers(comment.get("id").getAsString()).keySet()) {
            JsonObject user = actor.startsWith("user:") ? state.user(actor.substring(5)) : null;
            if (user != null) {
                JsonObject digg = new JsonObject();
                digg.add("user_id", user.get("user_id"));
                digg.add("user_name", user.get("screen_name"));
                digg.add("user_profile_image_url", user.get("avatar_url"));
                digg.addProperty("user_verified", false);
                diggs.add(digg);
            }
        }
        List<JsonObject> hot = new ArrayList<>();
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject answer : repliesOf(comment)) {
            JsonObject reply = commentView(answer, call.actor());
            (reply.get("digg_count").getAsInt() > 0 ? hot : others).add(reply);
        }
        hot.sort((a, b) -> Integer.compare(b.get("digg_count").getAsInt(), a.get("digg_count").getAsInt()));
        int offset = (int) call.longParam("offset", 0);
        int count = (int) call.longParam("count", 20);
        JsonArray hotReplies = new JsonArray();
        for (int i = 0; offset == 0 && i < hot.size(); i++) {
            hotReplies.add(hot.get(i));
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < others.size() && i < offset + count; i++) {
            page.add(others.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("comment", commentView(comment, call.actor()));
        data.add("diggs", diggs);
        data.add("hot_reply", hotReplies);
        data.add("reply", page);
        data.addProperty("reply_has_more", offset + count < others.size());
        data.addProperty("reply_cursor", offset + page.size());
        return BackendServer.ok(data);
    }

    /** The id of the comment that this one answers, 0 for a comment of the article. */
    private static long replyTo(JsonObject comment) {
        return comment.has("reply_to_comment_id") ? comment.get("reply_to_comment_id").getAsLong() : 0;
    }

    /** POST i /api/584/comment/post_comment {group_id, item_id, text, reply_to_comment_id}: needs a user. */
    private MockResponse postComment(BackendServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            JsonObject envelope = new JsonObject();
            envelope.addProperty("message", "error");
            JsonObject data = new JsonObject();
            data.addProperty("name", "session_expired");
            envelope.add("data", data);
            return BackendServer.json(envelope);
        }
        JsonObject body = call.json();
        if (!body.has("group_id") || !body.has("text") || state.article(body.get("group_id").getAsString()) == null) {
            return BackendServer.error("no article or text");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", state.nextId());
        comment.add("group_id", body.get("group_id"));
        comment.add("item_id", body.has("item_id") ? body.get("item_id") : body.get("group_id"));
        comment.add("text", body.get("text"));
        comment.add("user_id", user.get("user_id"));
        comment.add("user_name", user.get("screen_name"));
        comment.add("user_profile_image_url", user.get("avatar_url"));
        comment.addProperty("create_time", System.currentTimeMillis() / 1000);
        comment.addProperty("digg_count", 0);
        if (body.has("reply_to_comment_id")) {
            comment.add("reply_to_comment_id", body.get("reply_to_comment_id"));
        }
        comments().add(comment);
        JsonObject article = state.article(body.get("group_id").getAsString());
        article.addProperty("comment_count", commentsOf(body.get("group_id").getAsString()).size());
        return BackendServer.ok(commentView(comment, call.actor()));
    }

    /**
     * POST i /api/584/comment/delete_comment {comment_id}: the caller's own comment or reply leaves,
     * with the replies under it; any other id gets the error answer, and its comment stays.
     */
    private MockResponse deleteComment(BackendServer.Call call) {
        JsonObject user = call.user();
        JsonArray comments = comments();
        JsonObject comment = call.json().has("comment_id")
                ? State.find(comments, "id", call.json().get("comment_id").getAsString()) : null;
        if (user == null || comment == null || !comment.get("user_id").equals(user.get("user_id"))) {
            return BackendServer.error("not the caller's comment");
        }
        List<JsonObject> gone = new ArrayList<>();
        gone.add(comment);
        for (int i = 0; i < gone.size(); i++) {
            gone.addAll(repliesOf(gone.get(i)));
        }
        for (JsonObject c : gone) {
            comments.remove(c);
        }
        String groupId = comment.get("group_id").getAsString();
        state.article(groupId).addProperty("comment_count", commentsOf(groupId).size());
        return BackendServer.ok(new JsonObject());
    }

    /** POST i /api/584/feedback/report_json {report_types, report_content, group_id, target_type ...}: kept. */
    private MockResponse report(BackendServer.Call call) {
        JsonObject body = call.json();
        if (!body.has("report_types")) {
            return BackendServer.error("no reason");
        }
        JsonObject report = body.deepCopy();
        report.addProperty("actor", call.actor());
        JsonObject detail = state.object("detail");
        if (!detail.has("reports")) {
            detail.add("reports", new JsonArray());
        }
        detail.getAsJsonArray("reports").add(report);
        return BackendServer.ok(new JsonObject());
    }

    /**
     * GET ichannel /api/584/feedback/list (min_id, max_id, count): the asker's own feedback thread
     * (its messages' "actor"), oldest first.
     */
    private MockResponse feedbackList(BackendServer.Call call) {
        long minId = call.longParam("min_id", 0);
        long maxId = call.longParam("max_id", Long.MAX_VALUE);
        int count = (int) call.longParam("count", 20);
        List<JsonObject> all = new ArrayList<>();
        if (state.object("detail").has("feedback")) {
            for (JsonElement e : state.object("detail").getAsJsonArray("feedback")) {
                long id = e.getAsJsonObject().get("id").getAsLong();
                if (id > minId && id < maxId && call.actor().equals(e.getAsJsonObject().get("actor").getAsString())) {
                    all.add(e.getAsJsonObject());
                }
            }
        }
        all.sort((a, b) -> Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong()));
        JsonArray page = new JsonArray();
        for (int i = 0; i < all.size() && i < count; i++) {
            page.add(all.get(i));
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("message", "success");
        envelope.add("data", page);
        envelope.addProperty("has_more", all.size() > count);
        return BackendServer.json(envelope);
    }
}

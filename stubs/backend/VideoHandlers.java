/*
 * The server replacement (see BackendServer): the video part's calls, answered from State and from
 * what this part keeps of its own (seed.json's "video" object: the short-video forums, each user's
 * earnings before posts, the posts and the uploaded videos).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

final class VideoHandlers {
    static final String PLAY_PATH = "/api/584/video/play/";

    private final State state;
    private final JsonObject video;
    /** The bytes of each uploaded video, by video id. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** article/info is the detail part's call too: it answers every mode but video_immersive. */
    private BackendServer.Handler articleInfo;

    private VideoHandlers(State state) {
        this.state = state;
        this.video = state.object("video");
    }

    static void register(BackendServer server) {
        VideoHandlers h = new VideoHandlers(server.state);
        h.articleInfo = server.route("GET", "/api/584/article/info", h::articleInfo);
        server.route("GET", "/api/584/stream/short_video", h::shortVideos);
        server.route("GET", "/api/584/forum/home/head", h::forumHead);
        server.route("POST", "/api/584/video/upload", h::upload);
        server.route("GET", PLAY_PATH, h::play);
        server.route("POST", "/api/584/article/pgc/publish", h::publish);
        server.route("POST", "/api/584/article/pgc/delete", h::delete);
        server.route("GET", "/api/584/stream/my_posts", h::myPosts);
        server.route("GET", "/api/584/pgc/dashboard", h::dashboard);
    }

    /** GET article/info?mode=video_immersive: the other videos of the video's category. */
    private MockResponse articleInfo(BackendServer.Call call) throws Exception {
        if (!"video_immersive".equals(call.param("mode"))) {
            return articleInfo == null ? null : articleInfo.handle(call);
        }
        JsonObject article = state.article(call.param("group_id"));
        if (article == null) {
            return BackendServer.error("no such article");
        }
        JsonArray related = new JsonArray();
        for (JsonElement e : state.array("articles")) {
            JsonObject other = e.getAsJsonObject();
            if (other != article && other.has("video") && other.get("category").equals(article.get("category"))) {
                related.add(other);
            }
        }
        JsonObject data = new JsonObject();
        data.add("related", related);
        data.add("digg_count", article.get("digg_count"));
        data.add("comment_count", article.get("comment_count"));
        return BackendServer.ok(data);
    }

    /** The stream's items: the seed's articles, and a topic cell (cell_type 65) of each forum in its category. */
    static JsonArray withTopics(State state) {
        JsonArray items = new JsonArray();
        items.addAll(state.array("articles"));
        for (JsonElement e : state.object("video").getAsJsonArray("forums")) {
            JsonObject forum = e.getAsJsonObject().deepCopy();
            forum.remove("group_ids");
            JsonObject cell = new JsonObject();
            cell.addProperty("cell_type", 65);
            cell.add("group_id", forum.get("forum_id"));
            cell.add("category", forum.remove("category"));
            cell.add("behot_time", forum.remove("behot_time"));
            cell.add("large_image", forum.remove("large_image"));
            cell.add("forum", forum);
            items.add(cell);
        }
        return items;
    }

    private JsonObject forum(String forumId) {
        return State.find(video.getAsJsonArray("forums"), "forum_id", String.valueOf(forumId));
    }

    /** GET stream/short_video?forum_id&cursor&count: the forum's videos, newest first, from cursor. */
    private MockResponse shortVideos(BackendServer.Call call) {
        JsonObject forum = forum(call.param("forum_id"));
        if (forum == null) {
            return BackendServer.error("no such forum");
        }
        JsonArray ids = forum.getAsJsonArray("group_ids");
        int cursor = (int) call.longParam("cursor", 0);
        int count = (int) call.longParam("count", 20);
        JsonArray items = new JsonArray();
        for (int i = cursor; i < ids.size() && items.size() < count; i++) {
            JsonObject article = state.article(ids.get(i).getAsString());
            if (article != null) {
                // shown as the topic's tiles
                JsonObject tile = article.deepCopy();
                tile.addProperty("list_style", 29);
                items.add(tile);
            }
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        data.addProperty("has_more", cursor + items.size() < ids.size());
        data.addProperty("cursor", cursor + items.size());
        return BackendServer.ok(data);
    }

    /** GET forum/home/head?forum_id: the forum's head; each visit counts as a view. */
    private MockResponse forumHead(BackendServer.Call call) {
        JsonObject forum = forum(call.param("forum_id"));
        if (forum == null) {
            return BackendServer.error("no such forum");
        }
        forum.addProperty("view_count", forum.get("view_count").getAsInt() + 1);
        JsonObject head = forum.deepCopy();
        head.remove("group_ids");
        return BackendServer.ok(head);
    }

    /** POST video/upload (multipart, part "video"): keeps the bytes, answers {video_id, cover_url}. */
    private MockResponse upload(BackendServer.Call call) {
        if (call.user() == null) {
            return BackendServer.error("not signed in");
        }
        byte[] bytes = call.part("video");
        if (bytes == null || bytes.length == 0) {
            return BackendServer.error("no video");
        }
        String videoId = "u" + state.nextId();
        uploads.put(videoId, bytes);
        JsonObject data = new JsonObject();
        data.addProperty("video_id", videoId);
        data.addProperty("cover_url", "https://" + call.host + "/media/" + video.get("upload_cover").getAsString());
        return BackendServer.ok(data);
    }

    /** GET video/play/ID: the bytes of an uploaded video. */
    private MockResponse play(BackendServer.Call call) {
        byte[] bytes = uploads.get(call.path.substring(PLAY_PATH.length()));
        return bytes == null ? null : BackendServer.bytes("video/mp4", bytes);
    }

    /** POST article/pgc/publish {title, video_id, cover_url, create_time}: the user's new post. */
    private MockResponse publish(BackendServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return BackendServer.error("not signed in");
        }
        JsonObject body = call.json();
        String videoId = body.has("video_id") ? body.get("video_id").getAsString() : "";
        if (!uploads.containsKey(videoId)) {
            return BackendServer.error("no such video");
        }
        long id = state.nextId();
        JsonObject post = new JsonObject();
        post.addProperty("group_id", id);
        post.addProperty("user_id", user.get("user_id").getAsString());
        post.addProperty("title", body.has("title") ? body.get("title").getAsString() : "");
        post.addProperty("video_id", videoId);
        post.add("cover_url", body.get("cover_url"));
        post.addProperty("post_time", body.has("create_time") && body.get("create_time").getAsLong() > 0
                ? body.get("create_time").getAsLong() : System.currentTimeMillis() / 1000);
        posts().add(post);
        JsonObject data = new JsonObject();
        data.addProperty("group_id", id);
        data.addProperty("item_id", id);
        return BackendServer.ok(data);
    }

    private JsonArray posts() {
        if (!video.has("posts")) {
            video.add("posts", new JsonArray());
        }
        return video.getAsJsonArray("posts");
    }

    /** POST article/pgc/delete {item_id, sign}: removes the user's own post; data {code, item_id, tips}. */
    private MockResponse delete(BackendServer.Call call) {
        JsonObject user = call.user();
        JsonObject body = call.json();
        String itemId = body.has("item_id") ? body.get("item_id").getAsString() : "";
        JsonObject data = new JsonObject();
        data.addProperty("item_id", itemId);
        data.addProperty("code", 1);
        data.addProperty("tips", user == null ? "not signed in" : "no such post");
        for (Iterator<JsonElement> it = posts().iterator(); user != null && it.hasNext(); ) {
            JsonObject post = it.next().getAsJsonObject();
            if (post.get("group_id").getAsString().equals(itemId)
                    && post.get("user_id").getAsString().equals(user.get("user_id").getAsString())) {
                it.remove();
                data.addProperty("code", 0);
                data.addProperty("tips", "");
            }
        }
        return BackendServer.ok(data);
    }

    /** GET stream/my_posts?max_post_time&count: the signed-in user's posts as stream items, newest first. */
    private MockResponse myPosts(BackendServer.Call call) throws Exception {
        JsonObject user = call.user();
        if (user == null) {
            return BackendServer.error("not signed in");
        }
        double maxTime = call.param("max_post_time") == null ? Double.MAX_VALUE : Double.parseDouble(call.param("max_post_time"));
        int count = (int) call.longParam("count", 20);
        JsonArray mine = new JsonArray();
        for (int i = posts().size() - 1; i >= 0; i--) {
            JsonObject post = posts().get(i).getAsJsonObject();
            if (post.get("user_id").getAsString().equals(user.get("user_id").getAsString())
                    && post.get("post_time").getAsLong() < maxTime) {
                mine.add(post);
            }
        }
        JsonArray items = new JsonArray();
        for (int i = 0; i < mine.size() && i < count; i++) {
            items.add(item(mine.get(i).getAsJsonObject(), user, call.host));
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        data.addProperty("has_more", mine.size() > items.size());
        data.addProperty("total_count", mine.size());
        return BackendServer.ok(data);
    }

    /** A post as a stream item: a native video that plays from the server, in the seed videos' large style. */
    private JsonObject item(JsonObject post, JsonObject user, String host) throws Exception {
        JsonObject item = new JsonObject();
        item.addProperty("cell_type", 0);
        item.add("group_id", post.get("group_id"));
        item.add("item_id", post.get("group_id"));
        item.addProperty("aggr_type", 1);
        item.addProperty("article_type", 1);
        item.addProperty("detail_type", 5);
        item.addProperty("list_style", 6);
        item.addProperty("has_video", true);
        item.add("behot_time", post.get("post_time"));
        item.add("publish_time", post.get("post_time"));
        item.add("title", post.get("title"));
        item.add("source", user.get("name"));
        JsonObject author = new JsonObject();
        author.add("name", user.get("name"));
        author.add("avatar", State.image(user.get("avatar_url")));
        item.add("author", author);
        item.add("large_image", cover(post.get("cover_url").getAsString()));
        JsonObject video = new JsonObject();
        video.add("id", post.get("video_id"));
        video.addProperty("type", "native");
        JsonObject bitrate = new JsonObject();
        JsonArray urls = new JsonArray();
        urls.add(new JsonPrimitive("https://" + host + PLAY_PATH + post.get("video_id").getAsString()));
        bitrate.add("urls", urls);
        JsonArray urlList = new JsonArray();
        urlList.add(bitrate);
        video.add("url_list", urlList);
        video.addProperty("video_status", 1);
        video.addProperty("duration", length(uploads.get(post.get("video_id").getAsString())));
        item.add("video", video);
        return item;
    }

    /** The length in seconds of an uploaded MP4, from its movie header (mvhd: timescale, duration), or 0. */
    static double length(byte[] mp4) {
        for (int i = 4; mp4 != null && i + 36 <= mp4.length; i++) {
            if (mp4[i] == 'm' && mp4[i + 1] == 'v' && mp4[i + 2] == 'h' && mp4[i + 3] == 'd') {
                java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(mp4);
                return mp4[i + 4] == 1
                        ? (double) header.getLong(i + 28) / header.getInt(i + 24)
                        : (double) (header.getInt(i + 20) & 0xFFFFFFFFL) / header.getInt(i + 16);
            }
        }
        return 0;
    }

    /** A cover as the app reads it, with the size of the picture (a PNG of media/) that it names. */
    private JsonObject cover(String url) throws Exception {
        JsonObject image = State.image(new JsonPrimitive(url));
        byte[] png = state.media(url.substring(url.lastIndexOf('/') + 1));
        if (png != null && png.length >= 24) {
            image.addProperty("width", java.nio.ByteBuffer.wrap(png, 16, 4).getInt());
            image.addProperty("height", java.nio.ByteBuffer.wrap(png, 20, 4).getInt());
        }
        return image;
    }

    /** GET pgc/dashboard: the user's earnings (those before any post, plus each post's share) and links. */
    private MockResponse dashboard(BackendServer.Call call) {
        JsonObject user = call.user();
        if (user == null) {
            return BackendServer.error("not signed in");
        }
        String userId = user.get("user_id").getAsString();
        JsonObject earnings = video.getAsJsonObject("earnings");
        BigDecimal amount = earnings.has(userId) ? earnings.get(userId).getAsBigDecimal() : BigDecimal.ZERO;
        for (JsonElement e : posts()) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                amount = amount.add(video.get("earning_per_post").getAsBigDecimal());
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("earning_amount", video.get("currency").getAsString() + amount.setScale(2).toPlainString());
        data.add("settlement_url", video.get("settlement_url"));
        data.add("invite_url", video.get("invite_url"));
        data.add("banners", new JsonArray());
        return BackendServer.ok(data);
    }
}

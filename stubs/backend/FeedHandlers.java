/*
 * The server replacement (see BackendServer): the feed part's calls, answered from State and from
 * what this part keeps of its own.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

final class FeedHandlers {
    private final State state;
    /** Per actor (device or user), per tab key: the categories in the order posted, with default_add. */
    private final Map<String, JsonObject> savedCategories = new HashMap<>();

    private FeedHandlers(State state) {
        this.state = state;
    }

    static void register(BackendServer server) {
        FeedHandlers h = new FeedHandlers(server.state);
        server.route("GET", "/api/584/service/article_category", h::categories);
        server.route("POST", "/api/584/service/article_category", h::saveCategories);
        server.route("GET", "/api/584/stream", h::stream);
        server.route("GET", "/api/584/stream/refresh_tip", h::refreshTip);
        server.route("GET", "/api/584/service/location_list", h::locations);
        server.route("GET", "/api/584/search/hot_words", h::hotWords);
        server.route("GET", "/api/584/search", h::search);
    }

    private JsonObject feed() {
        return state.object("feed");
    }

    /** GET article_category: each tab's categories, in the order and selection this actor saved. */
    private MockResponse categories(BackendServer.Call call) {
        JsonObject data = new JsonObject();
        data.add("tabs", feed().get("tabs"));
        data.add("default_tab", feed().get("default_tab"));
        JsonObject saved = savedCategories.get(call.actor());
        JsonObject lists = feed().getAsJsonObject("categories");
        for (Map.Entry<String, JsonElement> tab : lists.entrySet()) {
            JsonObject group = new JsonObject();
            group.add("bar_style", tab.getValue().getAsJsonObject().get("bar_style"));
            JsonArray seedList = tab.getValue().getAsJsonObject().getAsJsonArray("category_list");
            JsonArray list = new JsonArray();
            JsonArray order = saved == null ? null : saved.getAsJsonArray(tab.getKey());
            Set<String> listed = new HashSet<>();
            if (order != null) {
                for (JsonElement e : order) {
                    JsonObject posted = e.getAsJsonObject();
                    String id = posted.get("category").getAsString();
                    JsonObject item = State.find(seedList, "category", id);
                    item = item != null ? item.deepCopy() : city(id);
                    if (!item.has("name")) {
                        continue;
                    }
                    item.add("default_add", posted.get("default_add"));
                    if (posted.has("category_parameter")) {
                        item.add("category_parameter", posted.get("category_parameter"));
                    }
                    list.add(item);
                    listed.add(id);
                }
            }
            for (JsonElement e : seedList) {
                JsonObject item = e.getAsJsonObject();
                if (listed.add(item.get("category").getAsString())) {
                    JsonObject copy = item.deepCopy();
                    if (order != null) {
                        copy.addProperty("default_add", false);
                    }
                    list.add(copy);
                }
            }
            group.add("category_list", list);
            data.add(tab.getKey(), group);
        }
        return BackendServer.ok(data);
    }

    /** A city of the location list as a category (a picked city is posted as one), or an empty object. */
    private JsonObject city(String id) {
        JsonObject item = new JsonObject();
        for (Map.Entry<String, JsonElement> list : feed().getAsJsonObject("locations").entrySet()) {
            JsonObject city = State.find(list.getValue().getAsJsonArray(), "id", id);
            if (city != null) {
                item.addProperty("category", id);
                item.add("name", city.get("name"));
                item.add("category_parameter", city.get("parameter"));
                break;
            }
        }
        return item;
    }

    /** POST article_category {TAB:[{category, default_add, category_parameter}]}: kept for this actor. */
    private MockResponse saveCategories(BackendServer.Call call) {
        JsonObject body = call.json();
        JsonObject saved = savedCategories.computeIfAbsent(call.actor(), k -> new JsonObject());
        for (Map.Entry<String, JsonElement> tab : body.entrySet()) {
            if (tab.getValue().isJsonArray()) {
                saved.add(tab.getKey(), tab.getValue());
            }
        }
        return categories(call);
    }

    /** The article categories that a channel streams: itself, or those the seed's "channels" name. */
    private Set<String> streamedCategories(String category) {
        Set<String> names = new HashSet<>();
        JsonObject channels = feed().getAsJsonObject("channels");
        if (channels != null && channels.has(category)) {
            for (JsonElement e : channels.getAsJsonArray(category)) {
                names.add(e.getAsString());
            }
        } else {
            names.add(category);
        }
        return names;
    }

    /** The group ids that this actor disliked or hid (action/push, kept by detail in "actions"). */
    private Set<String> disliked(BackendServer.Call call) {
        Set<String> ids = new HashSet<>();
        String actor = call.actor();
        for (JsonElement e : state.array("actions")) {
            JsonObject action = e.getAsJsonObject();
            String type = action.has("action_type") ? action.get("action_type").getAsString()
                    : action.has("action") ? action.get("action").getAsString() : "";
            if (("dislike".equals(type) || "hide".equals(type)) && action.has("group_id") && action.has("actor")
                    && actor.equals(action.get("actor").getAsString())) {
                ids.add(action.get("group_id").getAsString());
            }
        }
        return ids;
    }

    /**
     * GET stream: the category's items newest first, paged by behot_time: newer than min_behot_time
     * (a refresh), older than max_behot_time (load more), at most count; a city's category
     * (category_parameter) leaves out the items of other cities.
     */
    private MockResponse stream(BackendServer.Call call) {
        String category = call.param("category");
        Set<String> names = streamedCategories(category == null || category.isEmpty() ? "0" : category);
        double min = parseTime(call.param("min_behot_time"));
        double max = parseTime(call.param("max_behot_time"));
        // a city's category (one of the location list's) sends the city as its parameter
        String place = category != null && city(category).has("name") ? call.param("category_parameter") : null;
        long count = call.longParam("count", 20);
        Set<String> disliked = disliked(call);
        List<JsonObject> found = new ArrayList<>();
        // category 72 (social's): the followed feed, or a profile's posts
        for (JsonElement e : "72".equals(category) ? SocialHandlers.followedFeed(state, call)
                : SocialHandlers.withQuestions(state, VideoHandlers.withTopics(state), call.actor())) {
            JsonObject a = e.getAsJsonObject();
            double time = a.get("behot_time").getAsDouble();
            if ((a.has("category") && names.contains(a.get("category").getAsString()) || "72".equals(category))
                    && !disliked.contains(a.get("group_id").getAsString())
                    && (place == null || place.isEmpty() || !a.has("city") || place.equals(a.get("city").getAsString()))
                    && (min <= 0 || time > min) && (max <= 0 || time < max)) {
                found.add(a);
            }
        }
        found.sort((x, y) -> Double.compare(y.get("behot_time").getAsDouble(), x.get("behot_time").getAsDouble()));
        JsonArray items = new JsonArray();
        for (int i = 0; i < found.size() && i < count; i++) {
            JsonObject item = found.get(i).deepCopy();
            item.remove("content");
            item.add("display_time", item.has("publish_time") ? item.get("publish_time") : item.get("behot_time"));
            items.add(State.withUris(item));
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        data.addProperty("has_more", found.size() > items.size());
        data.addProperty("total_count", found.size());
        JsonObject tips = feed().getAsJsonObject("tips");
        data.addProperty("tip", items.size() == 0 ? tips.get("none").getAsString()
                : String.format(tips.get("new").getAsString(), items.size()));
        return BackendServer.ok(data);
    }

    private static double parseTime(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** GET stream/refresh_tip: how many items of the category are newer than min_behot_time. */
    private MockResponse refreshTip(BackendServer.Call call) {
        String category = call.param("category");
        Set<String> names = streamedCategories(category == null || category.isEmpty() ? "0" : category);
        double min = parseTime(call.param("min_behot_time"));
        Set<String> disliked = disliked(call);
        int newer = 0;
        for (JsonElement e : state.array("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("category") && names.contains(a.get("category").getAsString())
                    && !disliked.contains(a.get("group_id").getAsString())
                    && a.get("behot_time").getAsDouble() > min) {
                newer++;
            }
        }
        JsonObject tips = feed().getAsJsonObject("tips");
        JsonObject data = new JsonObject();
        data.addProperty("tip", newer == 0 ? "" : String.format(tips.get("new").getAsString(), newer));
        data.addProperty("count", newer);
        data.add("duration", tips.get("duration"));
        data.addProperty("tab_tip", newer == 0 ? "" : String.valueOf(newer));
        return BackendServer.ok(data);
    }

    /** GET service/location_list: the seed's cities, states and top cities. */
    private MockResponse locations(BackendServer.Call call) {
        JsonObject cities = feed().getAsJsonObject("locations");
        return BackendServer.ok(cities.deepCopy());
    }

    /** GET search/hot_words: the seed's title and those of its hot words that find articles of the category sent. */
    private MockResponse hotWords(BackendServer.Call call) {
        JsonObject data = feed().getAsJsonObject("hot_words").deepCopy();
        JsonArray words = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("hot_words")) {
            if (!found(call.param("category"), e.getAsJsonObject().get("text").getAsString()).isEmpty()) {
                words.add(e);
            }
        }
        data.add("hot_words", words);
        return BackendServer.ok(data);
    }

    /** The articles whose title or abstract holds the word, of the category when one is given. */
    private List<JsonObject> found(String category, String keyword) {
        String word = keyword == null ? "" : keyword.trim().toLowerCase();
        Set<String> names = category == null || category.isEmpty() ? null : streamedCategories(category);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : state.array("articles")) {
            JsonObject a = e.getAsJsonObject();
            String text = (a.get("title").getAsString() + " " + (a.has("abstract") ? a.get("abstract").getAsString() : ""))
                    .toLowerCase();
            if (!word.isEmpty() && text.contains(word)
                    && (names == null || a.has("category") && names.contains(a.get("category").getAsString()))) {
                found.add(a);
            }
        }
        return found;
    }

    /** GET search?keyword=&category=: an HTML page listing the articles found. */
    private MockResponse search(BackendServer.Call call) {
        String keyword = call.param("keyword");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(keyword == null ? "" : keyword)).append("</title></head><body><ul>");
        List<JsonObject> found = found(call.param("category"), keyword);
        for (JsonObject a : found) {
            html.append("<li><a href=\"").append(escape(a.get("article_url").getAsString())).append("\">")
                    .append(escape(a.get("title").getAsString())).append("</a></li>");
        }
        html.append("</ul><p>").append(found.size()).append(" results</p></body></html>");
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html.toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

/*
 * The server replacement's shared state (see BackendServer): the seed data (seed.json beside this
 * file, read at start), the accounts and their sessions, the articles, and the media files that the
 * data names (media/ beside this file). Each part's handler file keeps what is its own alone.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class State {
    /** The hosts that the app calls, which the server's certificate names. */
    static final String[] HOSTS = {"*.apphost.example", "i.splash-api.example", "lockscreen-api.example"};
    public static final String SESSION_COOKIE = "sessionid";

    /** The folder of seed.json and media/: -Dbackend.dir, else stubs/backend under the working folder. */
    public final File dir;
    /** The seed, as read; handlers change it in place as the app posts. */
    public final JsonObject data;
    private final Map<String, String> sessions = new HashMap<>();
    private long lastId;

    private State(File dir, JsonObject data) {
        this.dir = dir;
        this.data = data;
        this.lastId = data.has("first_new_id") ? data.get("first_new_id").getAsLong() : 9000000;
    }

    static State load() throws IOException {
        File dir = new File(System.getProperty("backend.dir", "stubs/backend"));
        String text = new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8);
        return new State(dir, new JsonParser().parse(text).getAsJsonObject());
    }

    /** A new id for something posted. */
    public synchronized long nextId() {
        return ++lastId;
    }

    /** A top-level array of the seed (made empty when missing). */
    public JsonArray array(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** A top-level object of the seed (made empty when missing). */
    public JsonObject object(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonObject());
        }
        return data.getAsJsonObject(name);
    }

    /** The first element of array whose field equals value, or null. */
    public static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** An image as the app reads it: {url, url_list:[{url}]}. */
    public static JsonObject image(JsonElement url) {
        JsonObject entry = new JsonObject();
        entry.add("url", url);
        JsonArray urls = new JsonArray();
        urls.add(entry);
        JsonObject image = new JsonObject();
        image.add("url", url);
        image.add("url_list", urls);
        return image;
    }

    /** Each picture of the item names its uri, which the app keys its pictures by: its url (the stream's, related and saved items). */
    public static JsonObject withUris(JsonObject item) {
        for (String key : new String[] {"middle_image", "large_image", "image_list"}) {
            JsonElement pictures = item.get(key);
            JsonArray each = pictures != null && pictures.isJsonArray() ? pictures.getAsJsonArray() : new JsonArray();
            if (pictures != null && pictures.isJsonObject()) {
                each.add(pictures);
            }
            for (JsonElement picture : each) {
                if (picture.isJsonObject() && !picture.getAsJsonObject().has("uri")) {
                    picture.getAsJsonObject().add("uri", picture.getAsJsonObject().get("url"));
                }
            }
        }
        return item;
    }

    public JsonObject article(String groupId) {
        return find(array("articles"), "group_id", groupId);
    }

    public JsonObject user(String userId) {
        return find(array("users"), "user_id", userId);
    }

    /** Opens a session for the user and returns its cookie value. */
    public String openSession(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    public void closeSession(String token) {
        sessions.remove(token);
    }

    public JsonObject userForSession(String token) {
        String userId = token == null ? null : sessions.get(token);
        return userId == null ? null : user(userId);
    }

    /** The bytes of media/NAME, or null. */
    public byte[] media(String name) throws IOException {
        File file = new File(new File(dir, "media"), name);
        return name.contains("..") || !file.isFile() ? null : Files.readAllBytes(file.toPath());
    }
}

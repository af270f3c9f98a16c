/*
 * Keeps the last-read times of a feed for each category id and persists them as a JSON array
 * string. The map is filled once at construction: from HomeInitConfig when the startup config has
 * loaded, and from shared preferences otherwise. Each save or remove rewrites the whole array into
 * preferences under sp_key_last_read and hands the same string to HomeInitConfig, so both sources
 * stay in step. One instance is shared through a weak reference, so it can be collected and later
 * rebuilt from storage.
 */
package com.ss.android.application.article.feed;

import android.content.SharedPreferences;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.startup.HomeInitConfig;
import com.ss.android.application.app.core.startup.StartupConfig;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.utils.compat.SharedPrefsCompat;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager for maintain the {@link LastReadEntry}
 */

public class LastReadDataManager {
    private SharedPreferences preferences;
    /**
     * Maps category id to entry; it is never null after construction, but removeLastRead can leave
     * keys mapped to null.
     */
    private HashMap<String, LastReadEntry> lastReadMap;
    private static WeakReference<LastReadDataManager> instanceRef;
    private static Object instanceLock = new Object();

    private LastReadDataManager(SharedPreferences preferences) {
        this.preferences = preferences;
        loadLastRead();
    }

    /**
     * Double-checked lookup under instanceLock; the preferences argument is used only when a new
     * instance has to be built, and is ignored otherwise.
     */
    public static LastReadDataManager getInstance(SharedPreferences preferences) {
        LastReadDataManager instance = instanceRef == null ? null : instanceRef.get();
        if (instance == null) {
            synchronized (instanceLock) {
                instance = instanceRef == null ? null : instanceRef.get();
                if (instance == null) {
                    instance = new LastReadDataManager(preferences);
                    instanceRef = new WeakReference<LastReadDataManager>(instance);
                }
            }
        }

        return instance;
    }

    /**
     * Falls back to an empty map when the stored string is empty, is an empty array or fails to
     * parse, so later lookups need no null check.
     */
    private void loadLastRead() {
        String serializedString = "";

        if (StartupConfig.getInstance().isLoaded()) {
            serializedString = HomeInitConfig.getInstance().lastRead;
        } else {
            serializedString = preferences.getString("sp_key_last_read", "");
        }

        lastReadMap = parseAll(serializedString);
        if (lastReadMap == null) {
            lastReadMap = new HashMap<>();
        }
    }

    /**
     * Returns an empty string for an empty map; otherwise it writes one JSON object per entry,
     * leaving out null entries and those toJson rejects. A map whose only values are null
     * therefore serializes to [] rather than an empty string.
     */
    private static String serializeAll(HashMap<String, LastReadEntry> map) {
        if (map == null || map.size() == 0) {
            return "";
        }

        String result = null;
        JSONArray array = new JSONArray();

        for (LastReadEntry entry : map.values()) {
            JSONObject entryJson = LastReadEntry.toJson(entry);

            if (entryJson != null) {
                array.put(entryJson);
            }
        }

        result = array.toString();
        Logger.d("LastReadDataManager", "serilizeAll:" + result);
        return result;
    }

    /**
     * Returns null for empty input, an empty array or a parse failure before the first element.
     * Entries that fromJson rejects are dropped, a later entry with the same category id replaces
     * an earlier one, and a failure partway returns the entries read so far.
     */
    private static HashMap<String, LastReadEntry> parseAll(String origin) {
        Logger.d("LastReadDataManager", "parseAll:" + origin);
        if (StringUtils.isEmpty(origin)) {
            return null;
        }

        HashMap<String, LastReadEntry> result = null;
        try {
            JSONArray entries = new JSONArray(origin);
            int size = entries.length();
            LastReadEntry entry;

            if (size != 0) {
                result = new HashMap<>();

                for (int i = 0; i < size; i++) {
                    entry = LastReadEntry.fromJson(entries.getJSONObject(i));
                    if (entry != null) {
                        result.put(entry.categoryId, entry);
                    }
                }

                Logger.d("LastReadDataManager", "解析成功,有 " + result.size() + " 个元素");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null for an empty id, an unknown id, or an id cleared by removeLastRead.
     */
    public LastReadEntry getLastRead(String categoryId) {
        if (StringUtils.isEmpty(categoryId)) {
            return null;
        }

        return lastReadMap.get(categoryId);
    }

    /**
     * Rejects an empty id and a negative time or behotTime; pendingTime is not checked. cellKey
     * stays null, and org.json drops null values on put, so no cellKey is saved. A time of 0
     * passes this check, but toJson skips such an entry, so it is kept only in memory.
     */
    public void saveLastRead(String categoryId, long time, long pendingTime, long behotTime) {
        if (StringUtils.isEmpty(categoryId) || time < 0 || behotTime < 0) {
            return;
        }

        LastReadEntry entry = new LastReadEntry();

        entry.time = time;
        entry.pendingTime = pendingTime;
        entry.behotTime = behotTime;
        entry.categoryId = categoryId;

        lastReadMap.put(categoryId, entry);

        String serializedJson = serializeAll(lastReadMap);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sp_key_last_read", serializedJson);
        SharedPrefsCompat.apply(editor);

        HomeInitConfig.getInstance().saveLastRead(serializedJson);
    }

    public void removeLastRead(String categoryId) {
        if (StringUtils.isEmpty(categoryId)) {
            return;
        }

        if (lastReadMap.containsKey(categoryId)) {
            // The key is kept with a null value; getLastRead then returns null for it and
            // serializeAll skips it.
            lastReadMap.put(categoryId, null);//remove the old one
        }

        String serializedJson = serializeAll(lastReadMap);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sp_key_last_read", serializedJson);
        SharedPrefsCompat.apply(editor);

        HomeInitConfig.getInstance().saveLastRead(serializedJson);
    }

    /**
     * True only when the category manager knows the id and type and that item's list style is not
     * waterfall; an unknown category gives false.
     */
    public boolean isNotWaterfall(String categoryId, int type) {
        CategoryItem categoryItem =
                CategoryManager.getInstance(BaseApplication.getInstance()).
                        getItem(categoryId, type);
        return categoryItem != null && !"waterfall".equals(categoryItem.getListStyle());
    }

    /**
     * One category's last-read record. fromJson and toJson both require a positive time and a
     * non-empty category id, so an entry failing either test never round-trips through storage;
     * missing JSON numbers read as 0 and missing strings as empty.
     */
    public static class LastReadEntry {
        public long time;
        public long pendingTime;
        public long behotTime;
        public String cellKey;
        private String categoryId;

        private static LastReadEntry fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            long time = json.optLong("time");
            long pendingTime = json.optLong("pendingTime", 0);
            long behotTime = json.optLong("behot_time", 0);
            String cellKey = json.optString("cellKey");
            String categoryId = json.optString("categoryId");
            LastReadEntry entry = null;

            if (time > 0 && !StringUtils.isEmpty(categoryId)) {
                entry = new LastReadEntry();
                entry.time = time;
                entry.pendingTime = pendingTime;
                entry.behotTime = behotTime;
                entry.cellKey = cellKey;
                entry.categoryId = categoryId;
            }

            return entry;
        }

        private static JSONObject toJson(LastReadEntry entry) {
            JSONObject result = null;
            if (entry == null) {
                return null;
            }

            if (entry.time <= 0 || StringUtils.isEmpty(entry.categoryId)) {
                return result;
            }

            result = new JSONObject();
            try {
                result.put("time", entry.time);
                result.put("pendingTime", entry.pendingTime);
                result.put("behot_time", entry.behotTime);
                result.put("cellKey", entry.cellKey);
                result.put("categoryId", entry.categoryId);
            } catch (JSONException e) {
                e.printStackTrace();
                result = null;
            }

            return result;
        }
    }
}

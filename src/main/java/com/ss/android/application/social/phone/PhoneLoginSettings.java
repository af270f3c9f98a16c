/*
 * Holds the phone-login region list for the process. loadRegions parses a JSON array of objects
 * with "region" and "code_types" into RegionCodeItem entries, replaces the in-memory array and
 * writes it to the "phone_login_settings" preferences under "setting_items". As a HostFilter, it
 * accepts a URL whose host contains any allowedHosts entry. getInstance creates the single
 * instance with the application context, using double-checked locking on the volatile field.
 */
package com.ss.android.application.social.phone;

import android.content.Context;
import android.content.SharedPreferences;

import com.topbuzz.network.host.filter.HostFilter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton class for settings of phone login feature
 */
public class PhoneLoginSettings implements HostFilter {
    private static volatile PhoneLoginSettings instance;
    /**
     * Stays null until a loadRegions call succeeds, and is then replaced as a whole.
     */
    RegionCodeItem[] regions;
    String[] regionCache;
    List<String> allowedHosts = new ArrayList<>();

    SharedPreferences prefs;


    public static PhoneLoginSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (PhoneLoginSettings.class) {
                if (instance == null) {
                    // Only the application context is kept, so the singleton holds no activity.
                    instance = new PhoneLoginSettings(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private PhoneLoginSettings(Context context) {
        this.prefs = context.getSharedPreferences("phone_login_settings", Context.MODE_PRIVATE);
    }

    public void loadRegions(JSONArray regionsJson) {
        if (regionsJson != null) {
            try {
                // Built in a local array first, so a JSONException on any entry (missing key or
                // wrong type) abandons the whole load and leaves the previous regions, cache and
                // stored value unchanged.
                RegionCodeItem[] loaded = new RegionCodeItem[regionsJson.length()];
                for (int i = 0; i < regionsJson.length(); i++) {
                    RegionCodeItem item = new RegionCodeItem();
                    JSONObject jsonItem = regionsJson.getJSONObject(i);
                    item.region = jsonItem.getString("region");
                    JSONArray jsonCodeTypes = jsonItem.getJSONArray("code_types");
                    int[] localCodeTypes = new int[jsonCodeTypes.length()];
                    for (int j = 0; j < jsonCodeTypes.length(); j++) {
                        localCodeTypes[j] = jsonCodeTypes.getInt(j);
                    }
                    item.codeTypes = localCodeTypes;
                    loaded[i] = item;

                }
                this.regions = loaded;
                this.regionCache = null;
                // Persists only after every entry has parsed.
                saveRegions();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void saveRegions() {
        if (this.regions != null) {
            JSONArray arrayRegions = new JSONArray();
            for (RegionCodeItem region : regions) {
                JSONObject codeJson = new JSONObject();
                try {
                    codeJson.put("region", region.region);
                    JSONArray arrayCodeTypes = new JSONArray();
                    for (int eachCodeType : region.codeTypes) {
                        arrayCodeTypes.put(eachCodeType);
                    }
                    codeJson.put("type_array", arrayCodeTypes);
                    arrayRegions.put(codeJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The whole list is written as one string that replaces the earlier value; apply
            // commits the write in the background.
            prefs.edit().putString("setting_items", arrayRegions.toString()).apply();
        }
    }

    /**
     * A url matches when url.host() contains any rule string as a substring. With an empty
     * allowedHosts list, every url is rejected.
     */
    public boolean isAllowedHost(HttpUrl url) {
        for (String eachRule: allowedHosts) {
            if (url.host().contains(eachRule)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One region with its numeric code types, kept in the order of the JSON array.
     */
    static final class RegionCodeItem {
        String region;
        int[] codeTypes;
    }

}

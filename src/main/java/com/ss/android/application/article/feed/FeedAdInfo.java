/*
 * Holds the display and link data of one feed ad and builds it from a JSON object through
 * fromJson.
 */
package com.ss.android.application.article.feed;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedAdInfo {
    public final String type;
    public long id;
    public String displayInfo;
    public String displayTemplate;
    public String openUrl;
    public String downloadUrl;
    public String webUrl;
    public String appName;
    public String packageName;
    public long displayDuration;
    public String reserved;

    public FeedAdInfo(String type) {
        this.type = type;
    }

    /**
     * Reads "type" with getString, so a missing type throws JSONException. Only "app" and "web"
     * yield an object, and any other type returns null. Absent optional fields become "" or 0
     * through optString and optLong.
     */
    public static FeedAdInfo fromJson(JSONObject data) throws JSONException {
        String type = data.getString("type");
        FeedAdInfo info = null;
        if ("app".equals(type) || "web".equals(type)) {
            info = new FeedAdInfo(type);
            info.displayInfo = data.optString("display_info");
            info.displayTemplate = data.optString("display_template");
            info.openUrl = data.optString("open_url");
            info.downloadUrl = data.optString("download_url");
            info.webUrl = data.optString("web_url");
            info.appName = data.optString("app_name");
            info.packageName = data.optString("package_name");
            info.displayDuration = data.optLong("display_duration");
            info.id = data.optLong("id");
        }
        return info;
    }

}

/*
 * Models one splash ad from the server. parse turns second-based and relative fields into absolute
 * ms, picks one URL each for the image and the video, and recursively parses intercut_ads into
 * multiAds using the same fetch time. isValid then checks the parsed fields against the material
 * type. Missing JSON fields fall back to org.json's opt defaults (0, false, empty string), so of
 * the string fields only imageUrl and videoUrl can end up null.
 */
package com.ss.android.ad.splash.core.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One splash ad as the server describes it. Times are absolute ms. Material types: 0 and 4 an
 * image, 2 a video, 3 a video with an image. Splash types: 1 CPT (bought for a time slot), 3 a
 * CPT fallback, others regular.
 */
public class SplashAd {
    private long id;
    private int splashType;
    private int materialType;
    private boolean callback;
    private long displayStartTime;
    private long expireTime;
    private int displayTime;
    private String imageUrl;
    private String videoUrl;
    private String openUrl;
    private String webUrl;
    private String logExtra;
    /**
     * Final and never null; it stays empty when intercut_ads is absent.
     */
    private final List<SplashAd> multiAds = new ArrayList<SplashAd>();

    /**
     * Reads one ad. fetchTime is when the list was fetched; expire_seconds counts from it.
     */
    public static SplashAd parse(JSONObject json, long fetchTime) {
        if (json == null) {
            return null;
        }
        SplashAd ad = new SplashAd();
        ad.id = json.optLong("id");
        ad.splashType = json.optInt("splash_type");
        ad.materialType = json.optInt("splash_ad_type");
        ad.callback = json.optBoolean("is_callback");
        // Converts seconds to ms. For example, display_after 30 gives 30000, and a missing key
        // gives 0.
        ad.displayStartTime = json.optLong("display_after") * 1000L;
        // For example, fetchTime 1000000 with expire_seconds 600 gives 1000000 + 600000 = 1600000.
        // A missing expire_seconds makes the ad expire at fetchTime itself.
        ad.expireTime = fetchTime + json.optLong("expire_seconds") * 1000L;
        ad.displayTime = json.optInt("display_time");
        ad.imageUrl = firstUrl(json.optJSONObject("image_info"));
        ad.videoUrl = firstUrl(json.optJSONObject("video_info"));
        ad.openUrl = json.optString("open_url");
        ad.webUrl = json.optString("web_url");
        ad.logExtra = json.optString("log_extra");
        JSONArray children = json.optJSONArray("intercut_ads");
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                // An entry that is not an object makes optJSONObject return null, so parse returns
                // null and the entry is skipped. Children use the parent's fetchTime, and their
                // own intercut_ads are parsed in turn.
                SplashAd child = parse(children.optJSONObject(i), fetchTime);
                if (child != null) {
                    ad.multiAds.add(child);
                }
            }
        }
        return ad;
    }

    private static String firstUrl(JSONObject info) {
        if (info == null) {
            return null;
        }
        JSONArray urls = info.optJSONArray("url_list");
        // The first entry of url_list takes precedence over the single url field.
        if (urls != null && urls.length() > 0) {
            return urls.optString(0);
        }
        String url = info.optString("url");
        // optString gives "" for a missing key; converting it to null lets isValid treat an absent
        // URL as null.
        return url.length() == 0 ? null : url;
    }

    /**
     * An ad needs an id and the material its type asks for.
     */
    public boolean isValid() {
        // A missing id parses as 0, so that ad is invalid.
        if (id <= 0) {
            return false;
        }
        switch (materialType) {
            case 0:
            case 4:
                return imageUrl != null;
            case 2:
                return videoUrl != null;
            case 3:
                return imageUrl != null && videoUrl != null;
            // Any other material type is rejected; for example, splash_ad_type 1 makes the ad
            // invalid.
            default:
                return false;
        }
    }

    public long getId() {
        return id;
    }

    public int getSplashType() {
        return splashType;
    }

    public int getMaterialType() {
        return materialType;
    }

    public boolean isCallback() {
        return callback;
    }

    public long getDisplayStartTime() {
        return displayStartTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getDisplayTime() {
        return displayTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getLogExtra() {
        return logExtra;
    }

    public List<SplashAd> getMultiAds() {
        return multiAds;
    }

    @Override
    public String toString() {
        return "SplashAd{id=" + id + ", splashType=" + splashType + ", materialType=" + materialType + "}";
    }
}

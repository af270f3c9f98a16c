/*
 * Gson-mapped description of a video. parse reads the JSON and derives sourceType from the type
 * string. sourceType is transient, so it is never read from JSON and is filled only by parse or
 * setType; writing the public type field directly leaves it stale. Every kind predicate tests that
 * number, and bitrateProvider exposes the duration, an identity key and the bitrate list for
 * bitrate selection.
 */
package com.ss.android.application.article.video;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import com.ss.android.application.article.video.bitrate.SpeedSource;
import com.ss.android.application.article.video.bitrate.VideoQuality;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.setting.DebugSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoModel {
    @SerializedName("id")
    public String id;
    @SerializedName("site")
    public String site;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("type")
    public String type;
    @SerializedName("duration")
    public double duration;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("cdn_url")
    public String cdnUrl;
    /**
     * Default of 1, which Gson keeps when the JSON has no auto_play key.
     */
    @SerializedName("auto_play")
    public int autoPlay = 1;
    @SerializedName("landscape_enabled")
    public boolean landscapeEnable;
    @SerializedName("referer_vars")
    public VideoRuleSet refer;
    @SerializedName("extra")
    public ExtraInfo extra = new ExtraInfo();
    /**
     * Starts empty so a missing url_list key leaves an empty list; an explicit JSON null still
     * replaces it with null.
     */
    @SerializedName("url_list")
    public List<BitrateUrl> urlList = new ArrayList<>();

    @SerializedName("degrade")
    public VideoBackupUrl degrade;

    @SerializedName("list_play")
    public boolean listPlay;

    /**
     * Transient, so Gson neither reads nor writes it; it is derived from type instead.
     */
    public transient int sourceType;
    public static VideoModel parse(String json) {
        VideoModel model = GsonProvider.getGson().fromJson(json, VideoModel.class);
        model.sourceType = sourceTypeOf(model.type);
        return model;
    }

    /**
     * Use this instead of assigning type, so that sourceType follows the new value.
     */
    public void setType(String type) {
        this.type = type;
        this.sourceType = sourceTypeOf(type);
    }
    /**
     * Exact, case-sensitive match; null, empty or unknown text gives 0, so "YouTube" maps to 0 and
     * "youtube" maps to 1.
     */
    public static int sourceTypeOf(String type) {
        if (TextUtils.isEmpty(type)) return 0;

        if (type.equals("youtube")) {
            return 1;
        }
        if (type.equals("youtube_leech")) {
            return 2;
        }
        if (type.equals("facebook")) {
            return 3;
        }
        if (type.equals("gif")) {
            return 4;
        }
        if (type.equals("native")) {
            return 5;
        }
        if (type.equals("youtube_ps")) {
            return 6;
        }
        if (type.equals("native_encrypt")) {
            return 7;
        }
        if (type.equals("gif_encrypt")) {
            return 8;
        }
        if (type.equals("leech")) {
            return 9;
        }
        return 0;
    }

    public boolean isNativeEncrypt() {
        return sourceType == 7;
    }

    public boolean isYoutubePs() {
        return sourceType == 6;
    }

    public boolean isNative() {
        return sourceType == 5;
    }

    public boolean isSpecialSource() {
        // Covers types 2, 3, 4, 5, 7, 8 and 9; plain youtube (1) and youtube_ps (6) are not
        // included.
        return isYoutubeLeech() || isFacebook() || isGifType() || isNativeEncrypt() || isNative() || isLeech();
    }

    public boolean isYoutube() {
        // With the debug setting on, youtube_leech (2) also counts as youtube.
        return sourceType == 1
            || (DebugSettings.getInstance().isDegreeYoutubeLeech() && sourceType == 2);
    }

    public boolean isYoutubeLeech() {
        return sourceType == 2;
    }

    public boolean isFacebook() {
        return sourceType == 3;
    }

    public boolean isLeech() {
        return sourceType == 9;
    }

    public boolean isGif() {
        return sourceType == 4;
    }

    public boolean isGifEncrypt() {
        return sourceType == 8;
    }

    public boolean isGifType() {
        return sourceType == 4 || sourceType == 8;
    }

    /**
     * A video of one of the known source types.
     */
    public boolean isVideo() {
        // Any known type counts; only 0 (empty or unknown type) fails.
        return sourceType != 0;
    }

    /**
     * Leech sources only carry a page; the playable URL must be extracted from it first.
     */
    public boolean needsUrlFetch() {
        return isLeech() || isYoutubeLeech();
    }

    /**
     * The server lists the video in more than one bit rate to choose from.
     */
    public boolean isBitrateSupported() {
        // Any non-empty list counts, including one with a single entry.
        return urlList != null && !urlList.isEmpty();
    }

    public static class BitrateUrl implements VideoQuality {
        @SerializedName("bit_rate")
        public int bitRate;
        @SerializedName("text")
        public String text;
        @SerializedName("preload_size")
        public Map<Long, Long> preloadSize;
        @SerializedName("urls")
        public List<String> urls;

        @Override
        public int getBitRate() {
            return bitRate;
        }

        @Override
        public String getUrl() {
            // Uses the first URL and returns null when the list is null or empty.
            return (urls == null || urls.isEmpty()) ? null : urls.get(0);
        }
    }

    public static class ExtraInfo {
        @SerializedName("origin")
        public String origin;
        @SerializedName("rule")
        public String rule;
    }

    /**
     * Anonymous inner object that reads the model's fields when each method is called, so later
     * changes to them are reflected.
     */
    public SpeedSource bitrateProvider = new SpeedSource() {
        @Override
        public double getSpeed() {
            return duration;// 记录视频时长作为速度
        }

        @Override
        public String getKey() {
            // Null fields become the text "null": type "native", site null and id "42" give
            // "native_null_42".
            return type + "_" + site + "_" + id;
        }

        @Override
        public List<? extends VideoQuality> getQualities() {
            // Returns the live list itself, which may be null if the JSON set it so.
            return urlList;
        }
    };
}

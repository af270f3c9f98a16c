/*
 * Gson model of the "ad_data" object inside an ad's JSON, which BaseAd.parseFromJson deserializes
 * into BaseAd.adData. Each public field maps to the JSON key in its SerializedName. The two nested
 * classes model the call-to-action colors and the image entries. isWebAd and isAppAd classify the
 * ad by its "type" string. expireTime is set by BaseAd after parsing rather than read from the
 * JSON.
 */
package com.ss.android.application.article.ad.inhouse;

import com.google.gson.annotations.SerializedName;
import com.ss.android.ad.model.Ad2;

import java.util.ArrayList;
import java.util.List;

public class AdData {
    @SerializedName("id")
    public long mId;

    @SerializedName("ad_style")
    public int mStyle;

    @SerializedName("ad_substyle")
    public int mSubstyle;

    @SerializedName("label")
    public String mLabel;

    @SerializedName("call_to_action_color")
    public CallToActionColor mCallToActionColor;

    @SerializedName("type")
    public String mType;

    @SerializedName("source")
    public String mSource;

    @SerializedName("package")
    public String mPackageName;

    @SerializedName("app_name")
    public String mAppName;

    @SerializedName("title")
    public String mTitle;

    @SerializedName("description")
    public String mDescription;

    @SerializedName("web_title")
    public String mWebTitle;

    @SerializedName("web_url")
    public String mWebUrl;

    @SerializedName("open_url")
    public String mOpenUrl;

    @SerializedName("expire_seconds")
    public long mExpireSeconds;

    @SerializedName("log_extra")
    public String mLogExtra;

    @SerializedName("display_type")
    public int mDisplayType;

    @SerializedName("button_text")
    public String mButtonText;

    /**
     * The list fields start as empty lists. When the key is absent from the JSON, the list stays
     * empty instead of becoming null.
     */
    @SerializedName("track_url_list")
    public List<String> mTrackUrlList = new ArrayList<>();

    @SerializedName("click_track_url_list")
    public List<String> mClickTrackUrlList = new ArrayList<>();

    @SerializedName("play_track_url_list")
    public List<String> mPlayTrackUrlList = new ArrayList<>();

    @SerializedName("playover_track_url_list")
    public List<String> mPlayOverTrackUrlList = new ArrayList<>();

    @SerializedName("image_list")
    public List<ImageInfo2> mImageList = new ArrayList<>();

    @SerializedName("video_info")
    public Ad2.VideoInfo mVideoInfo;

    @SerializedName("download_url")
    public String mDownloadUrl;

    /**
     * Defaults to true, so an ad without "auto_play" autoplays.
     */
    @SerializedName("auto_play")
    public boolean mAutoPlay = true;

    public static class CallToActionColor {
        @SerializedName("text")
        public String mText;

        @SerializedName("border")
        public String mBorder;
    }

    public static class ImageInfo2 {
        @SerializedName("url")
        public String mUrl;

        @SerializedName("width")
        public int mWidth;

        @SerializedName("height")
        public int mHeight;
    }

    /**
     * Gson skips transient fields, so this value never comes from "ad_data". In a detail parse,
     * BaseAd fills it from "tt_ad_expire_time", an absolute time in epoch milliseconds.
     */
    public transient long expireTime;

    /**
     * The match is exact and case-sensitive. A null or unknown mType makes both this and isAppAd
     * return false.
     */
    public boolean isWebAd() {
        return "web".equals(mType);
    }

    public boolean isAppAd() {
        return "app".equals(mType);
    }

    public boolean isExpired() {
        return false;
    }
}

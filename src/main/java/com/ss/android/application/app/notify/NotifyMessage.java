/*
 * Holds one push notification's settings, filled either by Gson through the @SerializedName keys
 * or by parseJson, which reads a top-level JSON object plus its nested extra object. parseFields
 * copies the plain values, derives pushViewType and logExtra from query parameters of open_url,
 * maps priority and type strings to ints, and finally turns the three colour strings into ARGB
 * ints. The static helpers parse URIs and HTML without throwing. The instance getters answer
 * display questions such as which image URL to use or whether the message is low priority.
 */
package com.ss.android.application.app.notify;

import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONObject;

public class NotifyMessage {
    private final static transient String TAG = NotifyMessage.class.getSimpleName();

    @SerializedName("id")
    public int id;

    @Deprecated
    @SerializedName("type")
    public int type;

    @SerializedName("content")
    public String text;

    @SerializedName("title")
    public String title;

    @SerializedName("led")
    public boolean useLed;

    @SerializedName("sound")
    public boolean useSound = true;

    @SerializedName("filter")
    public int filter;

    /**
     * group id
     */
    @SerializedName("group_id")
    public long groupId;

    /**
     * impression id
     */

    @SerializedName("impr_id")
    public long imprId;

    /**
     * pass through
     */

    @SerializedName("pass_through")
    public int passThrough;

    /**
     * open url
     */
    @SerializedName("open_url")
    public String openUrl;

    /**
     * display type
     */
    @SerializedName("push_view")
    public String pushViewType;
    @SerializedName("log_extra")
    public String logExtra;

    @SerializedName("push_extra")
    public String pushExtra;

    /**
     * use app name as title when title is empty
     */
    @SerializedName("use_app_name_for_empty_title")
    public int useAppNameForEmptyTitle = 1;

    @SerializedName("badge")
    public int badgeCount = -1;

    /**
     * Milliseconds; parseFields converts the seconds given under lightup.
     */
    @SerializedName("lightup")
    public int lightUpScreenDuration = 0;

    /**
     * The three *_color_s strings start as a single space, which trims to empty, so parseFields
     * leaves the matching int colour untouched unless a real colour string arrives.
     */
    @SerializedName("bg_color_s")
    private String bgColorStr = " ";

    /**
     * Stays Integer.MAX_VALUE unless bgColorStr parses; titleColor and textColor follow the same
     * rule with their own strings.
     */
    @SerializedName("bg_color")
    public int bgColor = Integer.MAX_VALUE;

    @SerializedName("title_color_s")
    private String titleColorStr = " ";

    @SerializedName("title_color")
    public int titleColor = Integer.MAX_VALUE;

    @SerializedName("content_color_s")
    private String textColorStr = " ";

    @SerializedName("text_color")
    public int textColor = Integer.MAX_VALUE;

    @SerializedName("vibrate")
    public boolean useVibrate = true;

    /**
     * 2, 1, 0, -1, -2
     */
    @SerializedName("priority")
    public int priority = 0;

    /**
     * 发送到通知栏
     */
    @SerializedName("alert2notify")
    public boolean alert2notify;

    /**
     * 是否是受 impression 控制的消息
     */
    @SerializedName("imprft")
    public boolean enableImprFilter = false;

    /**
     * 是否有图
     */
    @SerializedName("has_image")
    public boolean hasImage;

    /**
     * 大图url
     */
    @SerializedName("large_image_url")
    public String largeImageUrl;

    /**
     * 小图url
     */
    @SerializedName("small_image_url")
    public String smallImageUrl;

    @SerializedName("was_screen_on")
    public boolean wasScreenOn;

    @SerializedName("alertft")
    public boolean alertft;

    /**
     * 浮层消息
     */
    @SerializedName("is_floating_mode")
    public boolean isFloatingMode;

    @SerializedName("floating_window_mode")
    public int floatWindowMode;

    @SerializedName("show_large_image")
    public boolean showLargeImage;

    @SerializedName("style")
    public int style = 0;

    @SerializedName("preload_article")
    public int preloadArticle;

    /**
     * 视频时长
     */
    @SerializedName("duration")
    public int videoDuration;

    @SerializedName("is_video")
    public boolean isVideo;

    @SerializedName("is_show_video_style")
    public boolean showVideoStyle;

    /**
     * 自动隐藏
     */
    @SerializedName("auto_hide")
    public boolean autoHide;

    /**
     * 是否禁用下拉功能
     */
    @SerializedName("disable_drag_down")
    public boolean disableDragDown = false;

    @SerializedName("led_on")
    public int ledOn = 1000;

    @SerializedName("led_off")
    public int ledOff = 2500;

    @SerializedName("led_color")
    public int ledColor = Color.BLUE;


    @SerializedName("small_image_timeout")
    public double smallImageTimeout;

    @SerializedName("delay_show_strategy_type")
    public int delayShowStrategyType;

    @SerializedName("delay_show_interval")
    public long delayShowInterval;

    @SerializedName("delay_show_timeout")
    public long delayShowTimeout;

    @SerializedName("delay_show_type")
    public long delayShowType;

    @SerializedName("show_origin_scale_image")
    public boolean showOriginScaleImage;

    /**
     * 不用默认的logo icon
     */
    @SerializedName("disable_logo_icon")
    public boolean disableSmallLogoIcon;

    @SerializedName("sound_type")
    public String mSoundType;

    @SerializedName("push_article_class")
    public String mPushArticleClass = null;
    @SerializedName("push_article_type")
    public String mPushArticleType = null;

    @SerializedName("disable_landscape_dragdown")
    public boolean mDisableLandscapeDragdown;

    @SerializedName("small_image_large_style")
    public int mSmallImageLargeStyle;
    @SerializedName("fantasy_disable_dragdown")
    public boolean mFantasyDisableDragdown;

    @SerializedName("media_id")
    public long mMediaId;

    @SerializedName("show_right_button")
    public int mShowRightButton;

    /**
     * Not filled by parseFields; while it is null, isFromLocalPull and isFromDelayShow both report
     * false.
     */
    @SerializedName("message_extras")
    public MessageHandler.MessageExtra mMessageExtras;

    public NotifyMessage() {

    }

    /**
     * Null input is ignored. Any Throwable from parseFields is reported to CrashReporter rather
     * than thrown, so fields assigned before the failure keep their new values and the rest keep
     * their previous ones.
     */
    public void parseJson(final JSONObject msg) {
        if (msg != null) {
            try {
                parseFields(msg);

            } catch (Throwable throwable) {
                CrashReporter.logException(throwable);
            }
        }
    }

    /**
     * Throws on a null object; parseJson is the guarded entry point. Missing top-level keys take
     * org.json defaults: 0 for numbers and an empty string for optString without a fallback. Where
     * explicit fallbacks are given they apply instead, so pass_through and filter default to 1 and
     * type to article, which parseType maps to 0.
     */
    public void parseFields(final JSONObject msgObject) {
        groupId = msgObject.optLong("group_id");
        text = msgObject.optString("content");
        title = msgObject.optString("title");
        id = msgObject.optInt("id", 0);
        type = parseType(msgObject.optString("type", "article"));

        passThrough = msgObject.optInt("pass_through", 1);
        pushExtra = msgObject.optString("push_extra");
        imprId = msgObject.optLong("impr_id");
        openUrl = msgObject.optString("open_url");
        // Both values come from open_url's query string, not from JSON keys; for example
        // ...?push_view=interaction&log_extra=abc gives interaction and abc.
        pushViewType = getPushViewType(openUrl);
        logExtra = getLogExtra(openUrl);
        filter = msgObject.optInt("filter", 1);
        // Sound is on unless the value is 0 or negative; a missing key counts as 1.
        useSound = msgObject.optInt("sound", 1) > 0;
        JSONObject extraObject = msgObject.optJSONObject("extra");
        // Without an extra object every field below keeps its initialiser or earlier value,
        // including the colour strings, so for a fresh instance the colour step that follows
        // parses nothing.
        if (extraObject != null) {
            preloadArticle = extraObject.optInt("preload_article", 0);
            useAppNameForEmptyTitle = extraObject.optInt("use_app_name_for_empty_title", 1);
            bgColorStr = extraObject.optString("bg_color_s");
            titleColorStr = extraObject.optString("title_color_s");
            textColorStr = extraObject.optString("content_color_s");
            largeImageUrl = extraObject.optString("large_image_url");
            smallImageUrl = extraObject.optString("small_image_url");
            isFloatingMode = extraObject.optBoolean("is_floating_mode", false);
            // Falls back to 1 when is_floating_mode is true and 0 otherwise, so the boolean still
            // selects a window mode when floating_window_mode is absent.
            floatWindowMode = extraObject.optInt("floating_window_mode", isFloatingMode ? 1 : 0);
            showLargeImage = extraObject.optBoolean("show_large_image", false);
            badgeCount = extraObject.optInt("badge", -1);
            // lightup is in seconds and may be fractional; the cast truncates, so 2.75 gives 2750.
            lightUpScreenDuration = (int) (extraObject.optDouble("lightup", 0) * 1000);

            useVibrate = extraObject.optInt("vibrate", 1) > 0;
            // These integer flags count as true only when greater than 0; their missing-key
            // fallback is -1, so each stays false unless set to a positive value.
            useLed = extraObject.optInt("led", -1) > 0;
            enableImprFilter = extraObject.optInt("imprft", -1) > 0;
            alertft = extraObject.optInt("alertft", -1) > 0;
            autoHide = extraObject.optInt("auto_hide", -1) > 0;
            // auto_hide overrides any priority value and forces max, which is 2.
            if (autoHide) {
                priority = parsePriority("max");
            } else {
                priority = parsePriority(extraObject.optString("priority", "default"));
            }

            alert2notify = extraObject.optInt("alert2notify", -1) > 0;
            smallImageTimeout = extraObject.optDouble("small_image_timeout", -1);
            style = extraObject.optInt("style", 0);
            isVideo = extraObject.optInt("is_video", -1) > 0;
            videoDuration = extraObject.optInt("duration", -1);
            showVideoStyle = extraObject.optInt("is_show_video_style", -1) > 0;
            showOriginScaleImage = extraObject.optInt("show_origin_scale_image", -1) > 0;
            delayShowStrategyType = extraObject.optInt("delay_show_strategy_type", 0);
            delayShowInterval = extraObject.optLong("delay_show_interval", 2);
            delayShowTimeout = extraObject.optLong("delay_show_timeout", -1);
            delayShowType = extraObject.optInt("delay_show_type", 0);
            disableSmallLogoIcon = extraObject.optInt("disable_logo_icon", 0) > 0;
            mDisableLandscapeDragdown = extraObject.optInt("disable_landscape_dragdown", 0) > 0;
            mSoundType = extraObject.optString("sound_type");
            mPushArticleClass = extraObject.optString("push_article_class");
            mPushArticleType = extraObject.optString("push_article_type");
            mSmallImageLargeStyle = extraObject.optInt("small_image_large_style", -1);
            // Unlike its neighbours this flag falls back to 1, so it is true when the key is
            // missing.
            mFantasyDisableDragdown = extraObject.optInt("fantasy_disable_dragdown", 1) > 0;
            mMediaId = extraObject.optLong("media_id", 0);
            mShowRightButton = extraObject.optInt("show_right_button", 0);
        }

        // All three colours share one try block. If bgColorStr fails to parse, titleColor and
        // textColor are not attempted. Color.parseColor throws IllegalArgumentException for
        // unknown colour strings, and that is reported and logged here rather than thrown.
        try {
            if (bgColorStr != null && bgColorStr.trim().length() > 0) {
                bgColor = Color.parseColor(bgColorStr);
            }

            if (titleColorStr != null && titleColorStr.trim().length() > 0) {
                titleColor = Color.parseColor(titleColorStr);
            }

            if (textColorStr != null && textColorStr.trim().length() > 0) {
                textColor = Color.parseColor(textColorStr);
            }
        } catch (Exception exception) {
            CrashReporter.logException(exception);
            Logger.e(TAG, "parse", exception);
        }
    }

    public boolean isFromLocalPull() {
        return mMessageExtras != null ? mMessageExtras.mFromLocalPull : false;
    }

    public boolean isFromDelayShow() {
        return mMessageExtras != null ? mMessageExtras.mFromDelayShow : false;
    }

    /**
     * Maps the priority names to -2..2. Matching is case-sensitive, so MAX or any other unlisted
     * name gives 0, the same as default. A null argument throws NullPointerException from the
     * string switch.
     */
    public static int parsePriority(String priority) {
        int value = 0;
        switch (priority) {
            case "max":
                value = 2;
                break;
            case "high":
                value = 1;
                break;
            case "default":
                value = 0;
                break;
            case "low":
                value = -1;
                break;
            case "min":
                value = -2;
                break;
            default:
                break;
        }
        return value;
    }


    /**
     * Case-insensitive, so Channel gives 1. Article and any unlisted name give 0; only unknown
     * gives -1. A null argument throws NullPointerException.
     */
    public static int parseType(String type) {
        int value;
        switch (type.toLowerCase()) {
            case "channel":
                value = 1;
                break;
            case "badge":
                value = 2;
                break;
            case "user":
                value = 3;
                break;
            case "joke":
                value = 4;
                break;
            case "unknown":
                value = -1;
                break;
            case "article":
            default:
                value = 0;
                break;
        }
        return value;
    }


    /**
     * Returns common_push for a null or empty URL, when parsing throws, and for a URI without a
     * non-empty push_view parameter.
     */
    public static String getPushViewType(String openUrl) {
        String pushViewType = "common_push";
        if (!TextUtils.isEmpty(openUrl)) {
            try {
                Uri uri = Uri.parse(openUrl);
                pushViewType = getPushViewTypeFromUri(uri);
            } catch (Throwable e) {
                //ignore
            }
        }
        return pushViewType;
    }

    public static String getPushViewTypeFromUri(Uri uri) {
        String pushViewType = "common_push";
        if (uri != null) {
            try {
                // getQueryParameter returns null when the parameter is absent and throws
                // UnsupportedOperationException on non-hierarchical URIs; both cases end as
                // common_push.
                pushViewType = uri.getQueryParameter("push_view");
            } catch (Throwable throwable) {
                Logger.d(TAG, "getPushViewTypeFromUri Error " + throwable);
            }
            if (TextUtils.isEmpty(pushViewType)) {
                pushViewType = "common_push";
            }
        }
        return pushViewType;
    }

    public boolean isInteractionPush() {
        return isInteractionType(pushViewType);
    }

    /**
     * Null-safe exact match, so null or differently cased values do not count as interaction.
     */
    public static boolean isInteractionType(String pushViewType) {
        return "interaction".equals(pushViewType);
    }

    /**
     * Unlike the push-view helpers, this returns null rather than a default when the URL is empty,
     * unparsable or has no log_extra parameter.
     */
    public static String getLogExtra(String openUrl) {
        String logExtra = null;
        if (!TextUtils.isEmpty(openUrl)) {
            try {
                Uri uri = Uri.parse(openUrl);
                logExtra = getLogExtraFromUri(uri);
            } catch (Throwable e) {
                //ignore
            }
        }
        return logExtra;
    }

    public static String getLogExtraFromUri(Uri uri) {
        String logExtra = null;
        if (uri != null) {
            try {
                logExtra = uri.getQueryParameter("log_extra");
            } catch (Throwable throwable) {
                Logger.d(TAG, "getPushViewTypeFromUri Error " + throwable);
            }
        }
        return logExtra;
    }


    /**
     * Returns the input unchanged, possibly null or empty, when it is empty or when Html.fromHtml
     * throws.
     */
    public static CharSequence fromHtml(String string) {
        CharSequence result = string;
        if (!TextUtils.isEmpty(string)) {
            try {
                result = Html.fromHtml(string);
            } catch (Throwable e) {
                // ignore
            }
        }
        return result;
    }


    /**
     * True for the low (-1) and min (-2) priorities.
     */
    public boolean isLowPriority() {
        return priority <= -1;
    }

    /**
     * Prefers largeImageUrl and falls back to smallImageUrl, which may itself be null or empty.
     */
    public String getImageUrl() {
        return StringUtils.isEmpty(largeImageUrl) ? smallImageUrl : largeImageUrl;
    }

    /**
     * True when at least one of the two URLs is non-empty, independent of the hasImage flag.
     */
    public boolean hasImageUrl() {
        return !(StringUtils.isEmpty(largeImageUrl) && StringUtils.isEmpty(smallImageUrl));
    }

    /**
     * Any non-zero value counts. parseFields treats a missing pass_through as 1, while a
     * Gson-built instance without that key keeps 0.
     */
    public boolean isPassThrough(){
        return passThrough!=0;
    }
}

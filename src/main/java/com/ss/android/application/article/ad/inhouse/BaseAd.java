/*
 * Holds one ad slot: the settings parsed from a feed or detail JSON object, plus the loaded Ad2
 * that bind attaches. parseFromJson fills style, colors, label, strategy, the nested AdData and
 * log extras. In list parses it also records an expiry time into the cell's extra JSON. bind then
 * sets loadedAd, slotId and the request or in-house fields, and notifies the reporter.
 * getProviderId, getClickUrl and createAdRequest read loadedAd, which bind and reset set. The
 * provider id's thousands digit selects the provider family used for names.
 */
package com.ss.android.application.article.ad.inhouse;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.ss.android.ad.AdManager.AdRequestInfo;
import com.ss.android.ad.model.Ad2;
import com.ss.android.ad.model.AdClickEvent;
import com.ss.android.ad.model.AdDetail;
import com.ss.android.ad.strategy.FillStrategy;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.video.VideoPlayInfoLoader;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class BaseAd extends AdClickEvent {
    private static final String TAG = BaseAd.class.getSimpleName();

    public String adKey;
    public String adUnitId;
    public String priority;
    public String platform;

    public String adId;

    public boolean enabled;
    public String placementId;
    public FillStrategy fillStrategy;

    public boolean autoPlay;
    public int style;
    public int substyle;
    public int providerId;
    public int adType;

    public String label;
    /**
     * These color defaults match the ones the constructor sets and the fallbacks parseFromJson
     * uses inside call_to_action_color.
     */
    public String textColor = "#262626";
    public String frameColor = "#c6c6c6";
    public String bgColor = "#00000000";
    public String background;

    public String logPb;
    public String logExtra;
    /**
     * Filled from the log_extra JSON by parseLogExtra. It is copied last into toAnalyticsMap, so
     * its keys replace same-named analytics entries.
     */
    private Map<String, Object> extras = new HashMap<>();
    public String articleClass;
    public String impressionId;

    public boolean shouldPopout;

    /**
     * Provider ids for which shouldUpgradeToLarge returns true. parseFromJson clears and refills
     * the list on every parse.
     */
    public List<Integer> autoLargeProviders = new ArrayList<>();

    public int autoLargeSubstyle;

    public AdData adData;

    /**
     * The ad's own detail page, from "detail_config"; null when the ad has none.
     */
    public DetailConfig detailConfig;

    /**
     * Set by bind and passed to loadedAd.getAdDetail in createAdRequest.
     */
    private String slotId;

    /**
     * Notified at the end of bind. reset clears it, so a reused ad reports only once a new
     * reporter is assigned.
     */
    public AdReporter reporter;

    public BaseAd() {
        autoPlay = true;
        adUnitId = "";
        style = 0;
        substyle = 1;
        providerId = 0;
        adType = 0;
        adId = "";
        label = "";
        textColor = "#262626";
        frameColor = "#c6c6c6";
        bgColor = "#00000000";
        background = "";
    }

    /**
     * Every read uses opt* accessors, so a missing key yields 0, "", false or the given default
     * instead of throwing. The whole body catches Exception and reports it to Crashlytics. A
     * failure partway through therefore leaves the earlier fields updated and the later ones
     * unchanged. inList selects the label format and where the expiry time is stored.
     */
    public void parseFromJson(CellRef cellRef, JSONObject object, boolean inList) {
        try {
            // Stays 0 unless this is a list parse whose ad_data parsed. attachExpireTime writes it
            // only when it is positive.
            long expireTime = 0;
            style = object.optInt("ad_style");
            substyle = object.optInt("ad_substyle",1);
            adType = object.optInt("ad_type");
            autoPlay = object.optBoolean("auto_play", true);
            adId = object.optString("ad_id");
            placementId = object.optString("placement_id", "");
            logPb = object.optString("log_pb");
            articleClass = object.optString("article_class");
            impressionId = object.optString("impr_id");
            shouldPopout = object.optBoolean("should_popout");
            JSONObject colorObject = object.optJSONObject("call_to_action_color");
            // Without call_to_action_color, the three colors keep their previous values. With it,
            // each missing key falls back to its default.
            if (colorObject != null) {
                textColor = colorObject.optString("text", "#262626");
                frameColor = colorObject.optString("border", "#c6c6c6");
                bgColor = colorObject.optString("background", "#00000000");
                Logger.d(TAG, "textColor-->" + textColor + ", frameColor-->" + frameColor + ", bgColor-->" + bgColor);
            }
            background = object.optString("background");
            JSONObject detailObject = object.optJSONObject("detail_config");
            // Replaced on every parse. A missing url becomes "", which DetailConfig.isEnabled
            // treats as disabled.
            detailConfig = detailObject == null ? null
                    : new DetailConfig(detailObject.optBoolean("enabled"), detailObject.optString("url"));

            // In lists, "label" is a nested object. Otherwise it is a string that holds JSON and
            // is parsed here. A missing or malformed string leaves label unchanged.
            if (inList) {
                JSONObject labelObject = object.optJSONObject("label");
                if (labelObject != null) {
                    label = labelObject.optString("text", "");
                }
            } else {
                String jsonLable = object.optString("label");
                 try {
                     label = new JSONObject(jsonLable).optString("text", "");
                 } catch (Exception e) {
                     // ignore
                 }
            }

            autoLargeProviders.clear();
            JSONArray providerList = object.optJSONArray("auto_large_providers");
            if (providerList != null) {
                for (int i = 0; i < providerList.length(); i++) {
                    int provider = providerList.optInt(i);
                    autoLargeProviders.add(provider);
                }
            }
            autoLargeSubstyle = object.optInt("auto_large_substyle");

            JSONObject strategyJson = object.optJSONObject("fill_strategy");
            // When "fill_strategy" is absent, strategyJson is null and toString throws. The
            // Throwable is caught, and fillStrategy keeps its previous value.
            try {
                fillStrategy = GsonProvider.getGson().fromJson(strategyJson.toString(), FillStrategy.class);
            } catch (Throwable e) {
                // ignore
            }

            JSONObject ttAdObject = object.optJSONObject("ad_data");
            if (ttAdObject != null) {
                try {
                    adData = GsonProvider.getGson().fromJson(ttAdObject.toString(), AdData.class);
                    if (adData != null && adData.mVideoInfo != null) {
                        // The play-info stream is subscribed only to log each resolved URL.
                        // Completion and errors are ignored.
                        VideoPlayInfoLoader.loadPlayInfo(adData.mVideoInfo)
                                .subscribe(new Subscriber<String>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onNext(String s) {
                                        logVideoUrl(s);
                                    }

                                    public void logVideoUrl(String s) {
                                        Logger.d(TAG, "video url-->" + s);
                                    }
                                });
                    }
                    if (inList && adData != null) {
                        // The expiry is an absolute time in milliseconds. For example,
                        // mExpireSeconds 600 gives now plus 600000 ms.
                        expireTime = adData.mExpireSeconds * 1000L + System.currentTimeMillis();
                    }
                } catch (Throwable t) {
                    Logger.e(TAG, "parse tt ad", t);
                }
            }
            // optString returns "" for a missing key, so the null check passes. Parsing "" then
            // throws, which is caught, and parseLogExtra is not reached, so extras keep their
            // previous contents.
            logExtra = object.optString("log_extra");
            if (logExtra != null) {
                try {
                    JSONObject exttras = new JSONObject(logExtra);
                    parseLogExtra(exttras);
                } catch (Exception e) {
                    // ignore
                }
            }
            // A list parse stores the expiry in cellRef.extraJson under "tt_ad_expire_time". A
            // detail parse reads that key back from the object into adData.expireTime, with 0 when
            // absent.
            if (inList) {
                attachExpireTime(cellRef, object, expireTime);
            } else if (adData != null) {
                adData.expireTime = object.optLong("tt_ad_expire_time", 0L);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean isAutoPlay() {
        return autoPlay;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    /**
     * The parsed (or, for in-house ads, bound) style, not the loaded ad's own.
     */
    @Override
    public int getStyle() {
        return style;
    }

    @Override
    public int getSubstyle() {
        return substyle;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getFrameColor() {
        return frameColor;
    }

    @Override
    public String getTextColor() {
        return textColor;
    }

    @Override
    public int getProviderId() {
        return loadedAd.getProviderId();
    }

    @Override
    public String getClickUrl() {
        return loadedAd.getClickUrl();
    }

    /**
     * Clears first so keys from an earlier log_extra do not linger. Each top-level key is copied
     * with its raw value, so nested objects stay JSONObject or JSONArray instances.
     */
    private void parseLogExtra(JSONObject exttras) {
        extras.clear();
        if (exttras == null) {
            return;
        }
        Iterator<String> keys = exttras.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            extras.put(key, exttras.opt(key));
        }
    }

    /**
     * Starts from the cell's existing extra JSON, adds "tt_ad_expire_time" when it is positive,
     * merges that with the ad object through AppUtils.mergeJson, and writes the result back as the
     * cell's extraJson. Malformed extraJson throws a JSONException that is caught here, leaving
     * extraJson unchanged.
     */
    protected void attachExpireTime(CellRef cellRef, JSONObject object, long expireTime) {
        JSONObject extraObj = null;
        try {
            if (!StringUtils.isEmpty(cellRef.extraJson)) {
                extraObj = new JSONObject(cellRef.extraJson);
            }
            if (extraObj == null) {
                extraObj = new JSONObject();
            }
            if (expireTime > 0) {
                extraObj.put("tt_ad_expire_time", expireTime);
            }

            object = AppUtils.mergeJson(extraObj, object);

            cellRef.extraJson = object.toString();
        } catch (JSONException e) {
            // ignore
        }
    }

    /**
     * In-house loaders supply style, provider, label and colors themselves; other loaders only
     * contribute the request info. The text color is copied only when the frame color is non-null.
     * The reporter sees the ad after these fields are set.
     */
    public void bind(Ad2 ad, AdRequestInfo requestInfo, String slotId) {
        this.loadedAd = ad;
        this.slotId = slotId;
        if (ad instanceof InhouseAd) {
            this.priority = "high";
            this.platform = "inhouse";
            this.style = ad.getStyle();
            this.providerId = ad.getProviderId();
            // adKey is the in-house ad's id as a string. Non-in-house ads leave adKey as it was.
            this.adKey = String.valueOf(((InhouseAd)ad).getId());
            this.autoPlay = ((InhouseAd)ad).isAutoPlay();
            this.substyle = ad.getSubstyle();

            if (!TextUtils.isEmpty(ad.getLabel())) {
                label = ad.getLabel();
            }
            if (ad.getFrameColor() != null) {
                frameColor = ad.getFrameColor();
                textColor = ad.getTextColor();
            }
        } else {
            // requestInfo is read only in this branch.
            this.adUnitId = requestInfo.placementId;
            this.priority = requestInfo.strategy;
            this.platform = requestInfo.provider;
        }

        if (reporter != null) {
            reporter.reportAd(this);
        }
    }

    /**
     * Clears the request-specific fields and the reporter, and replaces loadedAd with a DefaultAd
     * so getProviderId and getClickUrl can still dereference it. Parsed fields such as style,
     * label and colors are left as they are.
     */
    public void reset() {
        adUnitId = "";
        priority = "";
        platform = "";
        reporter = null;
        loadedAd = new com.ss.android.ad.model.DefaultAd();
    }

    public String getProviderName() {
        return providerNameOf(getProviderId());
    }

    /**
     * Checks the families in order by the thousands digit. For example, 7003 gives 7, which is
     * "inhouse". Values from 0 to 999 and the 3000s and 4000s give "undefined".
     */
    public static String providerNameOf(int provider) {
        return isFacebook(provider) ? "facebook" :
               isAdmob(provider) ? "admob" :
               isMopub(provider) ? "mopub" :
               isBaidu(provider) ? "baidu" :
               isIMobile(provider) ? "imobile" :
               isInhouse(provider) ? "inhouse" :
               "undefined";
    }

    /**
     * A positive debug setting replaces the parsed value. For example, debug style 0 with style 2,
     * plus debug substyle 10, gives 2 and 10 and returns true. Any other pair returns false.
     */
    public boolean isLargeCardAd() {
        int adStyle = DebugSettings.getInstance().getAdStyle();
        adStyle = adStyle <= 0 ? style : adStyle;
        int adSubstylle = DebugSettings.getInstance().getAdSubstyle();
        adSubstylle = adSubstylle <= 0 ? substyle : adSubstylle;
        return adStyle == 2 && adSubstylle == 10;
    }

    /**
     * Styles 2 and 9 share "large_image". Unlisted styles return "none".
     */
    public String getStyleName() {
        String style = "none";
        switch (this.style) {
            case 1:
                style = "small_image";
                break;
            case 2:
            case 9:
                style = "large_image";
                break;
            case 6:
                style = "post_video_large";
                break;
            case 8:
                style = "post_gallery";
                break;
        }
        return style;
    }

    /**
     * adType 0, the constructor default, maps to "all". Values outside 0 to 2 give "undefined".
     */
    public String getTypeName() {
        String type = "undefined";
        switch (this.adType) {
            case 0:
                type = "all";
                break;
            case 1:
                type = "content";
                break;
            case 2:
                type = "download";
                break;
        }
        return type;
    }

    public String getSlotCategory() {
        String category;
        // A null placementId is switched on as "", which falls to "undefined", because a switch on
        // a null String would throw.
        switch (this.placementId == null ? "" : this.placementId) {
            case "feed_first_small":
            case "feed_first_large":
                category = "feed_first";
                break;
            case "stream_large_image":
            case "feed_post_video":
            case "stream_right_image":
            case "video_large":
                category = "feed_others";
                break;
            case "detail_right_image":
            case "detail_post_video":
            case "detail_large_image":
            case "post_gallery":
                category = "detail";
                break;
            case "related_small":
                category = "related";
                break;
            default:
                category = "undefined";
                break;
        }
        return category;
    }

    /**
     * Returns an empty map when isValid is false. Otherwise it records the slot and request
     * fields. It adds provider-specific keys only when getProviderType matches a known type: for
     * "admob", "AD Type" becomes "Admob Native AD". When full is true it adds the creative fields,
     * and it finishes with the log extras.
     */
    public Map<String, Object> toAnalyticsMap(boolean full) {
        Map<String, Object> map;
        if (!isValid()) {
            map = new HashMap<>();
            return map;
        }

        map = new HashMap<>();
        map.put("AD ID", adId);
        map.put("AD Style", style);
        map.put("AD Substyle", substyle);
        map.put("AD Slot Type", placementId);
        map.put("AD Provider Id", getProviderId());
        map.put("AD Priority", priority);
        map.put("AD Platform", platform);
        map.put("Click URL", getClickUrl());

        String providerName = "";
        if ("facebook".equals(getProviderType())) {
            providerName = "Facebook";
            map.put("Facebook AD Placement ID", adUnitId);
        } else if ("admob".equals(getProviderType())) {
            providerName = "Admob";
        } else if ("api".equals(getProviderType())) {
            providerName = "API";
        } else if ("mopub".equals(getProviderType())) {
            providerName = "Mopub";
        } else if ("baidu".equals(getProviderType())) {
            providerName = "Du";
        } else if ("inhouse".equals(getProviderType())) {
            providerName = "Inhouse";
        }else if ("imobile".equals(getProviderType())) {
            providerName = "IMobile";
        }

        if (!TextUtils.isEmpty(providerName)) {
            map.put("AD Type", providerName + " Native AD");
            map.put(providerName + " Native AD ID", adId);
            map.put(providerName + "AD Unit ID", adUnitId);
            map.put(providerName + " Native AD Style", style);
            map.put(providerName + " Native AD Type", adType);
        }

        if (full) {
            if (isValid()) {
                map.put("Title", getTitle());
                map.put("Body", getBody());
                map.put("ImageUrl", getImageUrl());
                map.put("IconUrl", getIconUrl());
                map.put("CallToAction", getCallToAction());
                map.put("Advertiser", getAdvertiser());
                map.put("Rating", getRating());
            }
        }

        map.putAll(extras);
        return map;
    }

    /**
     * Provider families by the thousands digit are 1 Facebook, 2 AdMob, 5 MoPub, 6 Baidu, 7
     * in-house and 8 i-mobile. For example, 2105 / 1000 = 2, so it counts as AdMob.
     */
    public static boolean isFacebook(int providerId) {
        return (providerId / 1000) == 1;
    }

    public static boolean isAdmob(int providerId) {
        return (providerId / 1000) == 2;
    }

    public static boolean isMopub(int providerId) {
        return  (providerId / 1000) == 5;
    }

    public static boolean isBaidu(int providerId) {
        return  (providerId / 1000) == 6;
    }

    public static boolean isInhouse(int providerId) {
        return  (providerId / 1000) == 7;
    }

    public static boolean isIMobile(int providerId) {
        return (providerId / 1000) == 8;
    }

    public boolean shouldUpgradeToLarge() {
        boolean result;
        // The id comes from loadedAd and is boxed for the lookup. An empty list always returns
        // false.
        if (autoLargeProviders != null && autoLargeProviders.contains(getProviderId())) {
            Logger.d(TAG, "shouldUpgradeToLargeAd, return true");
            result = true;
        } else {
            Logger.d(TAG, "shouldUpgradeToLargeAd, return false");
            result = false;
        }
        return result;
    }

    @Override
    public String getBackground() {
        return background;
    }

    /**
     * Returns null when no ad has been attached. The slotId recorded at bind goes into the
     * request.
     */
    public AdDetail createAdRequest(String adSlot, Map<String, Object> localExtras) {
        return loadedAd == null ? null : loadedAd.getAdDetail(this.slotId, adSlot, localExtras);
    }

    public AdDetail createDefaultAdRequest(String adSlot) {
        return createAdRequest(adSlot, null);
    }

    public Ad2 getLoader() {
        return loadedAd;
    }

    /**
     * Wraps an EventParams tracker. bind calls reportAd after filling the fields, so the tracker
     * receives the bound style, provider and platform.
     */
    public static class AdReporter {
        private EventParams tracker;

        public AdReporter(EventParams params) {
            tracker = params;
        }

        protected void reportAd(BaseAd ad) {
            EventParams2.setAdInfo(tracker, ad);
        }
    }

    /**
     * For example, adId "123" gives "ad_123". "0", "abc" and "" all give "".
     */
    public String getAdTag() {
        final long adIdNum = getNumericId();
        return adIdNum > 0 ? "ad_" + adIdNum : "";
    }

    /**
     * adId as a number; 0 when it is empty or not a number.
     */
    public long getNumericId() {
        try {
            return TextUtils.isEmpty(adId) ? 0 : Long.parseLong(adId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public DetailConfig getDetailConfig() {
        return detailConfig;
    }

    public AdData getAdData() {
        return adData;
    }

    public int getAdType() {
        return adType;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Whether the ad opens a detail page of its own, and its URL.
     */
    public static class DetailConfig {
        public final boolean enabled;
        public final String url;

        public DetailConfig(boolean enabled, String url) {
            this.enabled = enabled;
            this.url = url;
        }

        public boolean isEnabled() {
            // Requires both the flag and a non-empty url. For example, enabled true with url ""
            // returns false.
            return enabled && url != null && url.length() > 0;
        }
    }

    /**
     * Id of the ad's video; null without one.
     */
    public String getVideoId() {
        VideoInfo info = getVideoInfo();
        return info == null ? null : info.mId;
    }

    /**
     * Whether the in-house ad promotes an app rather than a web page.
     */
    public boolean isAppAd() {
        return adData != null && adData.isAppAd();
    }

    public boolean hasDetailPage() {
        return detailConfig != null && detailConfig.isEnabled();
    }
}

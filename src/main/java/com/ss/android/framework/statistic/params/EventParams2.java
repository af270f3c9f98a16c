/*
 * Builds flat maps of analytics fields for many kinds of events by copying named entries out of an
 * EventParams holder. Each public filler takes an optional map, creates a LinkedHashMap when it is
 * null, and composes small private group fillers (item ids, category, entry source, related ids,
 * ad ids, ad content, push message and cause). Every group filler funnels its lookups through
 * putRenamedTypedParam, and the log_extra entry is expanded from JSON by putJsonParams. The
 * set*Info methods write or clear the matching entries on the EventParams from an item, a related
 * item or an ad, so they must run before the fillers read those keys. Two wrappers at the end copy
 * a filled map into a JSONObject.
 */
package com.ss.android.framework.statistic.params;

import android.text.TextUtils;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ItemIdInfo;
import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.framework.statistic.CrashReporter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stateless holder of static methods; every public filler returns the map it filled, which is the
 * caller's map when one was passed and a new one otherwise.
 */
public class EventParams2 {
    /**
     * Adds the item identity keys; impr_id, group_id, item_id and media_id are looked up with
     * String.class through the typed lookup, while log_pb and the two article class keys are
     * looked up with no type.
     */
    private static Map<String, Object> fillItemIdParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            // A LinkedHashMap keeps keys in the order they were first put, so the order of the
            // group calls in a filler decides the order in which entries are later iterated, as in
            // toJson.
            map = new LinkedHashMap();
        }
        // With a null eventParams the map comes back untouched, or empty if it was just created.
        if (eventParams != null) {
            putParam(eventParams, map, "log_pb", 2);
            putTypedParam(eventParams, map, "impr_id", 2, String.class);
            putTypedParam(eventParams, map, "group_id", 2, String.class);
            putTypedParam(eventParams, map, "item_id", 2, String.class);
            putParam(eventParams, map, "article_class", 2);
            putParam(eventParams, map, "article_sub_class", 2);
            putTypedParam(eventParams, map, "media_id", 2, String.class);
        }
        return map;
    }

    /**
     * Related ids are read without a type, unlike group_id and item_id in fillItemIdParams, so
     * their values pass through as stored.
     */
    private static Map<String, Object> fillRelatedParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            putParam(eventParams, map, "related_group_id", 2);
            putParam(eventParams, map, "related_item_id", 2);
        }
        return map;
    }

    /**
     * The click_related check reads enter_from from the map, not from eventParams, so it only
     * works when enter_from is already in the map; fillers that want it call fillEnterFromParams
     * first, and fillers without that call only see an enter_from the caller's map already held.
     */
    private static Map<String, Object> fillCategoryParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            // Related clicks carry no category of their own
            if (!"click_related".equals(map.get("enter_from"))) {
                putParam(eventParams, map, "category_name", 2);
            }
            // view_tab and is_fullscreen are copied whatever the entry source is.
            putParam(eventParams, map, "view_tab", 2);
            putParam(eventParams, map, "is_fullscreen", 2);
        }
        return map;
    }

    /**
     * Puts only enter_from; it is kept separate so callers can run it ahead of fillCategoryParams.
     */
    private static Map<String, Object> fillEnterFromParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            putParam(eventParams, map, "enter_from", 2);
        }
        return map;
    }

    /**
     * Ten push display fields, all copied without a type and under their own names.
     */
    private static Map<String, Object> fillPushMessageParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            putParam(eventParams, map, "message_id", 2);
            putParam(eventParams, map, "is_local_push", 2);
            putParam(eventParams, map, "is_delay_show", 2);
            putParam(eventParams, map, "screen_islandscape", 2);
            putParam(eventParams, map, "screen_status", 2);
            putParam(eventParams, map, "has_image_url", 2);
            putParam(eventParams, map, "has_image", 2);
            putParam(eventParams, map, "media_play", 2);
            putParam(eventParams, map, "push_article_class", 2);
            putParam(eventParams, map, "push_article_type", 2);
        }
        return map;
    }

    /**
     * Only fillPushFailParams uses this group.
     */
    private static Map<String, Object> fillPushCauseParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            putParam(eventParams, map, "cause", 2);
            putParam(eventParams, map, "at", 2);
        }
        return map;
    }

    /**
     * These are the creative fields that setAdInfo writes from the ad's getters, or clears when it
     * has no ad.
     */
    private static Map<String, Object> fillAdContentParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            putParam(eventParams, map, "title", 2);
            putParam(eventParams, map, "body", 2);
            putParam(eventParams, map, "image_url", 2);
            putParam(eventParams, map, "icon_url", 2);
            putParam(eventParams, map, "call_to_action", 2);
            putParam(eventParams, map, "advertiser", 2);
            putParam(eventParams, map, "rating", 2);
        }
        return map;
    }

    /**
     * log_pb and impr_id are also read by fillItemIdParams; both read the same keys from
     * eventParams, so whichever fill runs later writes the same value again. setAdInfo neither
     * writes nor clears convert_id.
     */
    private static Map<String, Object> fillAdIdParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            putParam(eventParams, map, "log_pb", 2);
            putTypedParam(eventParams, map, "impr_id", 2, String.class);
            putParam(eventParams, map, "aid", 2);
            putParam(eventParams, map, "convert_id", 2);
            putParam(eventParams, map, "ad_pricing_type", 2);
            putParam(eventParams, map, "ad_position", 2);
            putParam(eventParams, map, "ad_slot_type", 2);
            putParam(eventParams, map, "ad_style", 2);
            putParam(eventParams, map, "ad_substyle", 2);
            putParam(eventParams, map, "ad_platform", 2);
            putParam(eventParams, map, "ad_priority", 2);
            putParam(eventParams, map, "ad_type", 2);
            putParam(eventParams, map, "ad_provider_id", 2);
            putParam(eventParams, map, "click_url", 2);
        }
        return map;
    }

    /**
     * Show and click fill the same groups in the same order; the ad event, action and plain ad
     * fillers differ from them only by leaving out the creative content.
     */
    public static Map<String, Object> fillAdShowParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            // log_extra runs last so keys from its JSON overwrite earlier entries: a log_extra of
            // {"ad_style":"banner"} replaces the ad_style copied by fillAdIdParams with "banner".
            fillAdIdParams(eventParams, map);
            fillCategoryParams(eventParams, map);
            fillAdContentParams(eventParams, map);
            fillLogExtraParams(eventParams, map);
        }
        return map;
    }

    public static Map<String, Object> fillAdClickParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillAdIdParams(eventParams, map);
            fillCategoryParams(eventParams, map);
            fillAdContentParams(eventParams, map);
            fillLogExtraParams(eventParams, map);
        }
        return map;
    }

    /**
     * Ids, category and log_extra only; no title, body, image or other creative fields.
     */
    public static Map<String, Object> fillAdEventParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillAdIdParams(eventParams, map);
            fillCategoryParams(eventParams, map);
            fillLogExtraParams(eventParams, map);
        }
        return map;
    }

    public static Map<String, Object> fillAdActionParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillAdIdParams(eventParams, map);
            fillCategoryParams(eventParams, map);
            fillLogExtraParams(eventParams, map);
        }
        return map;
    }

    /**
     * No enter_from is put here, so category_name is dropped only if the caller's map already
     * carried enter_from equal to click_related.
     */
    public static Map<String, Object> fillItemCategoryParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillItemIdParams(eventParams, map);
            fillCategoryParams(eventParams, map);
        }
        return map;
    }

    /**
     * Item action event: entry source first so the category rule can see it, then ids, category
     * and the renamed position.
     */
    public static Map<String, Object> fillActionParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillEnterFromParams(eventParams, map);
            fillItemIdParams(eventParams, map);
            fillCategoryParams(eventParams, map);
            // The value stored as action_position is reported as position; for example
            // action_position "toolbar" becomes position "toolbar". When action_position is
            // absent, a position already in the map stays.
            putRenamedParam(eventParams, map, "action_position", "position", 2);
        }
        return map;
    }

    /**
     * Gif events rename two keys: video_position becomes position and article_video_duration
     * becomes gif_duration.
     */
    public static Map<String, Object> fillGifParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillEnterFromParams(eventParams, map);
            fillItemIdParams(eventParams, map);
            fillCategoryParams(eventParams, map);
            putRenamedParam(eventParams, map, "video_position", "position", 2);
            putRenamedParam(eventParams, map, "article_video_duration", "gif_duration", 2);
        }
        return map;
    }

    /**
     * Adds nothing beyond fillGifParams; the null-map step here and in fillGifParams both come
     * before any key is put.
     */
    public static Map<String, Object> fillGifPlayParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillGifParams(eventParams, map);
        }
        return map;
    }

    /**
     * Base filler for the video events: entry source, item ids, category, then the player fields;
     * article_video_duration keeps its own name here, unlike the gif fillers.
     */
    public static Map<String, Object> fillVideoParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillEnterFromParams(eventParams, map);
            fillItemIdParams(eventParams, map);
            fillCategoryParams(eventParams, map);
            putRenamedParam(eventParams, map, "video_position", "position", 2);
            putParam(eventParams, map, "video_site", 2);
            putParam(eventParams, map, "media_player_type", 2);
            putParam(eventParams, map, "video_type", 2);
            putParam(eventParams, map, "article_video_duration", 2);
            // interaction_type is looked up once with getParam to decide whether to copy it, and
            // the copy then goes through getParamOr inside putParam.
            if (eventParams.getParam("interaction_type", 2) != null) {
                putParam(eventParams, map, "interaction_type", 2);
            }
            putParam(eventParams, map, "multiple_url_count", 2);
        }
        return map;
    }

    /**
     * Adds no keys of its own; play end and finish reach fillVideoParams through this method,
     * while start and error call fillVideoParams directly, so all four produce the same keys.
     */
    public static Map<String, Object> fillVideoPlayParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillVideoParams(eventParams, map);
        }
        return map;
    }

    public static Map<String, Object> fillVideoPlayEndParams(EventParams eventParams, Map<String, Object> map) {
        return fillVideoPlayParams(eventParams, map);
    }

    /**
     * The only video filler that adds a key past the base set: video_play_mode, appended after the
     * base keys.
     */
    public static Map<String, Object> fillVideoModeParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillVideoParams(eventParams, map);
            putParam(eventParams, map, "video_play_mode", 2);
        }
        return map;
    }

    /**
     * Pause and continue give the same keys as fillVideoParams.
     */
    public static Map<String, Object> fillVideoPauseParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillVideoParams(eventParams, map);
        }
        return map;
    }

    public static Map<String, Object> fillVideoContinueParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillVideoParams(eventParams, map);
        }
        return map;
    }

    public static Map<String, Object> fillVideoStartParams(EventParams eventParams, Map<String, Object> map) {
        return fillVideoParams(eventParams, map);
    }

    public static Map<String, Object> fillVideoErrorParams(EventParams eventParams, Map<String, Object> map) {
        return fillVideoParams(eventParams, map);
    }

    public static Map<String, Object> fillVideoFinishParams(EventParams eventParams, Map<String, Object> map) {
        return fillVideoPlayParams(eventParams, map);
    }

    /**
     * media_id is first put untyped, then fillItemIdParams reads it again as String; a non-null
     * typed value replaces the first one but keeps its earlier place in the LinkedHashMap, and a
     * null leaves the untyped value. follow_position is reported as source.
     */
    public static Map<String, Object> fillFollowParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            putParam(eventParams, map, "media_id", 2);
            putRenamedParam(eventParams, map, "follow_position", "source", 2);
            fillItemIdParams(eventParams, map);
        }
        return map;
    }

    /**
     * Tab events have no item ids, only the category group and tab_from; tab switch reuses this
     * unchanged.
     */
    public static Map<String, Object> fillTabParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillCategoryParams(eventParams, map);
            putParam(eventParams, map, "tab_from", 2);
        }
        return map;
    }

    public static Map<String, Object> fillTabSwitchParams(EventParams eventParams, Map<String, Object> map) {
        return fillTabParams(eventParams, map);
    }

    /**
     * Read percent: the item keys plus pct and page_count, copied under their own names.
     */
    public static Map<String, Object> fillReadPercentParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillEnterFromParams(eventParams, map);
            fillItemIdParams(eventParams, map);
            fillCategoryParams(eventParams, map);
            putParam(eventParams, map, "pct", 2);
            putParam(eventParams, map, "page_count", 2);
        }
        return map;
    }

    /**
     * Settings events report a single key, settings_position renamed to position.
     */
    public static Map<String, Object> fillSettingsParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            putRenamedParam(eventParams, map, "settings_position", "position", 2);
        }
        return map;
    }

    /**
     * Picks article_class, article_sub_class and is_fullscreen directly instead of through the
     * group fillers, so no ids or category_name are included.
     */
    public static Map<String, Object> fillDoubleClickParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            putParam(eventParams, map, "double_click_result", 2);
            putRenamedParam(eventParams, map, "double_click_position", "position", 2);
            putParam(eventParams, map, "article_class", 2);
            putParam(eventParams, map, "article_sub_class", 2);
            putParam(eventParams, map, "is_fullscreen", 2);
        }
        return map;
    }

    /**
     * category_name is copied directly here, not through fillCategoryParams, so the click_related
     * rule does not apply to login events.
     */
    public static Map<String, Object> fillLoginParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            putParam(eventParams, map, "login_from", 2);
            putParam(eventParams, map, "category_name", 2);
            fillItemIdParams(eventParams, map);
        }
        return map;
    }

    /**
     * enter_from is put directly here, so the result is the same as through fillEnterFromParams.
     */
    public static Map<String, Object> fillPageSectionParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            putParam(eventParams, map, "enter_from", 2);
            putParam(eventParams, map, "oppo", 2);
            putParam(eventParams, map, "page", 2);
            putParam(eventParams, map, "section", 2);
        }
        return map;
    }

    public static Map<String, Object> fillLaunchParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            putParam(eventParams, map, "launch_method", 2);
            putParam(eventParams, map, "land_page", 2);
        }
        return map;
    }

    /**
     * Enter type and enter tips give identical keys: the category group, enter_type and with_tips.
     */
    public static Map<String, Object> fillEnterTypeParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillCategoryParams(eventParams, map);
            putParam(eventParams, map, "enter_type", 2);
            putParam(eventParams, map, "with_tips", 2);
        }
        return map;
    }

    public static Map<String, Object> fillEnterTipsParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillCategoryParams(eventParams, map);
            putParam(eventParams, map, "enter_type", 2);
            putParam(eventParams, map, "with_tips", 2);
        }
        return map;
    }

    /**
     * Refresh events: the category group plus refresh_type.
     */
    public static Map<String, Object> fillRefreshParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillCategoryParams(eventParams, map);
            putParam(eventParams, map, "refresh_type", 2);
        }
        return map;
    }

    /**
     * Content events add related ids and content_type; category is put before item ids here, so
     * the key order differs from fillItemParams.
     */
    public static Map<String, Object> fillContentParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillEnterFromParams(eventParams, map);
            fillCategoryParams(eventParams, map);
            fillItemIdParams(eventParams, map);
            fillRelatedParams(eventParams, map);
            putParam(eventParams, map, "content_type", 2);
        }
        return map;
    }

    /**
     * Like fillContentParams without content_type, with the log_extra JSON expanded last so its
     * keys win over same-named ones already put, e.g. a log_extra of {"category_name":"hot"}
     * replaces the copied category_name.
     */
    public static Map<String, Object> fillArticleLogExtraParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillEnterFromParams(eventParams, map);
            fillItemIdParams(eventParams, map);
            fillCategoryParams(eventParams, map);
            fillRelatedParams(eventParams, map);
            putJsonParams(eventParams, map, "log_extra", 2);
        }
        return map;
    }

    /**
     * Creates no map and does not check eventParams; it returns the map it was given. The callers
     * in this class have already made both non-null, and a failure inside putJsonParams is caught
     * and logged there.
     */
    public static Map<String, Object> fillLogExtraParams(EventParams eventParams, Map<String, Object> map) {
        putJsonParams(eventParams, map, "log_extra", 2);
        return map;
    }

    /**
     * Favor events report favor_position as position; favor action reuses this filler unchanged.
     */
    public static Map<String, Object> fillFavorParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillEnterFromParams(eventParams, map);
            fillItemIdParams(eventParams, map);
            fillCategoryParams(eventParams, map);
            putRenamedParam(eventParams, map, "favor_position", "position", 2);
        }
        return map;
    }

    public static Map<String, Object> fillFavorActionParams(EventParams eventParams, Map<String, Object> map) {
        return fillFavorParams(eventParams, map);
    }

    /**
     * Share-style events add the platform key after the item groups.
     */
    public static Map<String, Object> fillPlatformParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillEnterFromParams(eventParams, map);
            fillItemIdParams(eventParams, map);
            fillCategoryParams(eventParams, map);
            putParam(eventParams, map, "platform", 2);
        }
        return map;
    }

    /**
     * Entry source, item ids, then category; fillItemDetailParams puts the same keys with category
     * before item ids.
     */
    public static Map<String, Object> fillItemParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillEnterFromParams(eventParams, map);
            fillItemIdParams(eventParams, map);
            fillCategoryParams(eventParams, map);
        }
        return map;
    }

    public static Map<String, Object> fillItemDetailParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillEnterFromParams(eventParams, map);
            fillCategoryParams(eventParams, map);
            fillItemIdParams(eventParams, map);
        }
        return map;
    }

    /**
     * comment_position is reported as position; comment action reuses this filler unchanged.
     */
    public static Map<String, Object> fillCommentParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillEnterFromParams(eventParams, map);
            fillCategoryParams(eventParams, map);
            fillItemIdParams(eventParams, map);
            putRenamedParam(eventParams, map, "comment_position", "position", 2);
        }
        return map;
    }

    public static Map<String, Object> fillCommentActionParams(EventParams eventParams, Map<String, Object> map) {
        return fillCommentParams(eventParams, map);
    }

    /**
     * comment_stay_duration is reported as duration, and the key named position is copied as is,
     * so a position value stored directly on eventParams is used here.
     */
    public static Map<String, Object> fillCommentStayParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillEnterFromParams(eventParams, map);
            fillCategoryParams(eventParams, map);
            fillItemIdParams(eventParams, map);
            putRenamedParam(eventParams, map, "comment_stay_duration", "duration", 2);
            putParam(eventParams, map, "article_comment_impr_count", 2);
            putParam(eventParams, map, "article_comment_count", 2);
            putParam(eventParams, map, "position", 2);
        }
        return map;
    }

    /**
     * Detail stay, read and exit give the same three groups in the same order; read finish reuses
     * the read filler.
     */
    public static Map<String, Object> fillDetailStayParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillEnterFromParams(eventParams, map);
            fillCategoryParams(eventParams, map);
            fillItemIdParams(eventParams, map);
        }
        return map;
    }

    public static Map<String, Object> fillDetailReadParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillEnterFromParams(eventParams, map);
            fillCategoryParams(eventParams, map);
            fillItemIdParams(eventParams, map);
        }
        return map;
    }

    public static Map<String, Object> fillDetailExitParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillEnterFromParams(eventParams, map);
            fillCategoryParams(eventParams, map);
            fillItemIdParams(eventParams, map);
        }
        return map;
    }

    public static Map<String, Object> fillReadFinishParams(EventParams eventParams, Map<String, Object> map) {
        return fillDetailReadParams(eventParams, map);
    }

    /**
     * Push events without entry source: item ids, the push message group, then push_type.
     */
    public static Map<String, Object> fillPushParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillItemIdParams(eventParams, map);
            fillPushMessageParams(eventParams, map);
            putParam(eventParams, map, "push_type", 2);
        }
        return map;
    }

    /**
     * Same as fillPushParams, but the last key is filter_type instead of push_type.
     */
    public static Map<String, Object> fillPushFilterParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillItemIdParams(eventParams, map);
            fillPushMessageParams(eventParams, map);
            putParam(eventParams, map, "filter_type", 2);
        }
        return map;
    }

    /**
     * No category is filled for push show, click, open and fail, so putting item ids before
     * enter_from does not affect the click_related rule.
     */
    public static Map<String, Object> fillPushShowParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillItemIdParams(eventParams, map);
            fillEnterFromParams(eventParams, map);
            fillPushMessageParams(eventParams, map);
        }
        return map;
    }

    public static Map<String, Object> fillPushClickParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillItemIdParams(eventParams, map);
            fillEnterFromParams(eventParams, map);
            fillPushMessageParams(eventParams, map);
            // The only filler that changes eventParams, tagging it push_click after the map is
            // filled, so the tag does not add keys to this map.
            eventParams.setTag("push_click");
        }
        return map;
    }

    public static Map<String, Object> fillPushOpenParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillItemIdParams(eventParams, map);
            fillEnterFromParams(eventParams, map);
            fillPushMessageParams(eventParams, map);
        }
        return map;
    }

    /**
     * Push failure adds cause and at after the message group.
     */
    public static Map<String, Object> fillPushFailParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillItemIdParams(eventParams, map);
            fillEnterFromParams(eventParams, map);
            fillPushMessageParams(eventParams, map);
            fillPushCauseParams(eventParams, map);
        }
        return map;
    }

    /**
     * Same groups and order as fillAdEventParams and fillAdActionParams.
     */
    public static Map<String, Object> fillAdParams(EventParams eventParams, Map<String, Object> map) {
        if (map == null) {
            map = new LinkedHashMap();
        }
        if (eventParams != null) {
            fillAdIdParams(eventParams, map);
            fillCategoryParams(eventParams, map);
            fillLogExtraParams(eventParams, map);
        }
        return map;
    }

    /**
     * Writes group_id and item_id from the item, or removes them when the item is null, then
     * writes the article keys for an Article or removes them otherwise.
     */
    public static void setItemInfo(EventParams eventParams, ItemIdInfo itemIdInfo) {
        if (eventParams != null) {
            if (itemIdInfo != null) {
                eventParams.putObject("group_id", itemIdInfo.mGroupId);
                eventParams.putObject("item_id", itemIdInfo.mItemId);
            } else {
                eventParams.removeParam("group_id");
                eventParams.removeParam("item_id");
            }
            // Class.isInstance returns false for null, so a null item also reaches the removal of
            // the seven article keys below.
            if (Article.class.isInstance(itemIdInfo)) {
                Article article = (Article) itemIdInfo;
                eventParams.putObject("media_id", article.mMediaId);
                eventParams.putObject("media_name", article.mSource);
                eventParams.putObject("article_class", article.mArticleClass);
                eventParams.putObject("article_sub_class", article.mArticleSubClass);
                eventParams.putObject("impr_id", article.mImprId);
                eventParams.putObject("log_pb", article.mLogPb);
                // The video duration is scaled by 1000 and cast to long, which truncates toward
                // zero: a duration of 12.3456 gives 12345.
                eventParams.putObject("video_duration", (long) (article.mVideo.duration * 1000.0d));
                // Returning here skips the removals that are needed only when the item is not an
                // Article.
                return;
            }
            eventParams.removeParam("media_id");
            eventParams.removeParam("media_name");
            eventParams.removeParam("article_class");
            eventParams.removeParam("article_sub_class");
            eventParams.removeParam("impr_id");
            eventParams.removeParam("log_pb");
            eventParams.removeParam("video_duration");
        }
    }

    /**
     * Writes the same 21 keys from the ad, or removes all of them when the ad is null. log_pb and
     * impr_id are shared with setItemInfo, so clearing the ad also removes the values an item put
     * there.
     */
    public static void setAdInfo(EventParams eventParams, BaseAd ad) {
        if (eventParams != null) {
            if (ad == null) {
                eventParams.removeParam("log_pb");
                eventParams.removeParam("impr_id");
                eventParams.removeParam("aid");
                eventParams.removeParam("ad_pricing_type");
                eventParams.removeParam("ad_position");
                eventParams.removeParam("ad_slot_type");
                eventParams.removeParam("ad_style");
                eventParams.removeParam("ad_platform");
                eventParams.removeParam("ad_priority");
                eventParams.removeParam("ad_substyle");
                eventParams.removeParam("ad_type");
                eventParams.removeParam("ad_provider_id");
                eventParams.removeParam("log_extra");
                eventParams.removeParam("click_url");
                eventParams.removeParam("title");
                eventParams.removeParam("body");
                eventParams.removeParam("image_url");
                eventParams.removeParam("icon_url");
                eventParams.removeParam("call_to_action");
                eventParams.removeParam("advertiser");
                eventParams.removeParam("rating");
            } else {
                eventParams.putObject("log_pb", ad.logPb);
                eventParams.putObject("impr_id", ad.impressionId);
                eventParams.putObject("aid", ad.adId);
                // Every ad gets the fixed pricing type cpm, whatever the ad holds.
                eventParams.putObject("ad_pricing_type", "cpm");
                // Reported names differ from the sources: ad_position comes from getSlotCategory
                // and ad_slot_type from placementId.
                eventParams.putObject("ad_position", ad.getSlotCategory());
                eventParams.putObject("ad_slot_type", ad.placementId);
                eventParams.putObject("ad_style", ad.getStyle());
                eventParams.putObject("ad_platform", ad.getPlatform());
                eventParams.putObject("ad_priority", ad.priority);
                eventParams.putObject("ad_substyle", ad.substyle);
                eventParams.putObject("ad_type", ad.getAdType());
                eventParams.putObject("ad_provider_id", ad.getProviderId());
                // This log_extra value is what putJsonParams later expands, and only when it is a
                // non-empty String.
                eventParams.putObject("log_extra", ad.logExtra);
                eventParams.putObject("click_url", ad.getClickUrl());
                eventParams.putObject("title", ad.getTitle());
                eventParams.putObject("body", ad.getBody());
                eventParams.putObject("image_url", ad.getImageUrl());
                eventParams.putObject("icon_url", ad.getIconUrl());
                eventParams.putObject("call_to_action", ad.getCallToAction());
                eventParams.putObject("advertiser", ad.getAdvertiser());
                eventParams.putObject("rating", ad.getRating());
            }
        }
    }

    /**
     * Writes related_group_id and related_item_id from the item, or removes both when it is null,
     * returning early.
     */
    public static void setRelatedItemInfo(EventParams eventParams, ItemIdInfo itemIdInfo) {
        if (eventParams != null) {
            if (itemIdInfo == null) {
                eventParams.removeParam("related_group_id");
                eventParams.removeParam("related_item_id");
                return;
            }
            eventParams.putObject("related_group_id", itemIdInfo.mGroupId);
            eventParams.putObject("related_item_id", itemIdInfo.mItemId);
        }
    }

    /**
     * Same-name copy with no type check.
     */
    private static void putParam(EventParams eventParams, Map<String, Object> map, String key, int sourceLevel) {
        putTypedParam(eventParams, map, key, sourceLevel, null);
    }

    /**
     * Same-name copy with a type passed to the typed lookup.
     */
    private static void putTypedParam(EventParams eventParams, Map<String, Object> map, String key, int sourceLevel, Class type) {
        putRenamedTypedParam(eventParams, map, key, key, sourceLevel, type);
    }

    /**
     * Renaming copy: the value read under key is reported under reportKey.
     */
    private static void putRenamedParam(EventParams eventParams, Map<String, Object> map, String key, String reportKey, int sourceLevel) {
        putRenamedTypedParam(eventParams, map, key, reportKey, sourceLevel, null);
    }

    // Reads the value stored under key and puts it into the map under reportKey, skipping nulls
    private static void putRenamedTypedParam(EventParams eventParams, Map<String, Object> map, String key, String reportKey, int sourceLevel, Class type) {
        // A null type selects getParamOr, otherwise getTypedParamOr with the class; both are
        // passed null as the fallback, which the null check below relies on.
        Object value;
        if (type == null) {
            value = eventParams.getParamOr(key, null, sourceLevel);
        } else {
            value = eventParams.getTypedParamOr(type, key, null, sourceLevel);
        }
        // A null lookup adds nothing, so an entry already in the map under reportKey is kept rather
        // than cleared.
        if (value != null) {
            map.put(reportKey, value);
        }
    }

    // Copies every entry of the JSON object stored as a string under key into the map
    private static void putJsonParams(EventParams eventParams, Map<String, Object> map, String key, int sourceLevel) {
        // Any Throwable, including a JSONException from malformed text, is caught and logged
        // through CrashReporter, so the surrounding filler goes on and returns its map; keys
        // copied before a failure stay in the map.
        try {
            Object param = eventParams.getParam(key, sourceLevel);
            // Only String values are parsed; a value of any other type under log_extra adds
            // nothing.
            if (param instanceof String) {
                String text = (String) param;
                // TextUtils.isEmpty is true for null and for an empty string, so neither is
                // parsed.
                if (!TextUtils.isEmpty(text)) {
                    JSONObject json = new JSONObject(text);
                    Iterator keys = json.keys();
                    while (keys.hasNext()) {
                        String jsonKey = (String) keys.next();
                        // Each JSON key replaces a same-named entry already in the map; opt
                        // returns nested objects and arrays as JSONObject and JSONArray values,
                        // not flattened.
                        map.put(jsonKey, json.opt(jsonKey));
                    }
                }
            }
        } catch (Throwable th) {
            CrashReporter.logException(th);
        }
    }

    /* ---- the fillers under the names the event classes call them by ---- */

    /** The push click keys, put into the json object (a new one for null). */
    public static JSONObject fillPushClickBaseParams(EventParams eventParams, JSONObject json) {
        // Passing null makes fillPushClickParams build a new map; this call also tags eventParams
        // push_click.
        return toJson(fillPushClickParams(eventParams, null), json);
    }

    /** The item and entry keys of a detail opened from a push, put into the json object. */
    public static JSONObject fillBaseTimeParams(EventParams eventParams, JSONObject json) {
        // Fills the entry source, category and item id keys through fillItemDetailParams.
        return toJson(fillItemDetailParams(eventParams, null), json);
    }

    /**
     * Copies the map into the given JSONObject, or a new one when it is null, replacing any
     * same-named keys it already holds.
     */
    private static JSONObject toJson(Map<String, Object> map, JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        // Entries are visited in the map's insertion order.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Each put is tried on its own, so a value that JSONObject.put rejects, such as a
            // non-finite double, is logged and skipped while the remaining entries are still
            // added.
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
        return json;
    }
}

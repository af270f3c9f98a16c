/*
 * Describes one item action and, on construction, extracts optional fields from its raw extra JSON
 * string. Which fields are read depends on the action: filter words only for a "dislike" action,
 * and the nested extra string only for source types 1 and 2. ad_id and clicked are read whenever
 * they are present.
 */
package com.ss.android.application.app.batchaction;

import com.ss.android.application.article.article.ItemIdInfo;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemAction {

    public final String actionName;
    public final long timestamp;
    public final ItemIdInfo itemId;
    public JSONArray filterWords;
    public String extraData;
    public int sourceType;
    public String rawExtra;
    public long adId;
    public boolean clicked;

    /**
     * Wraps a bare long id in an ItemIdInfo and delegates, so both constructors parse extra the
     * same way.
     */
    public ItemAction(String actionName, long itemId, int sourceType, long timestamp, String extra) {
        this(actionName, new ItemIdInfo(itemId), sourceType, timestamp, extra);
    }

    public ItemAction(String actionName, ItemIdInfo itemId, int sourceType, long timestamp, String extra) {
        this.actionName = actionName;
        this.timestamp = timestamp;
        this.itemId = itemId;
        this.sourceType = sourceType;
        rawExtra = extra;
        // Must run after actionName and sourceType are assigned, because parseExtra decides what
        // to read from them.
        parseExtra();
    }

    /**
     * Parsing stops at the first exception, which is only logged. Fields set before it keep their
     * values, and the rest stay at null, 0 or false. For a dislike whose extra lacks filter_words,
     * optString returns an empty string, which the JSONArray constructor rejects, so adId and
     * clicked are never read.
     */
    private void parseExtra() {
        if (!StringUtils.isEmpty(rawExtra)) {
            try {
                JSONObject jo = new JSONObject(rawExtra);
                if (isDislike()) {
                    String filterJson = jo.optString("filter_words");
                    filterWords = new JSONArray(filterJson);
                }
                if (hasExtraInfo()) {
                    //"extra" field has to be a string
                    extraData = jo.optString("extra");
                }
                if (jo.has("ad_id")) {
                    adId = jo.optLong("ad_id");
                }
                if (jo.has("clicked")) {
                    clicked = jo.optBoolean("clicked");
                }
            } catch (Exception e) {
                Logger.e("ItemActionV3", "exception in extractExtra : " + e.toString());
            }
        }
    }

    public boolean isDislike() {
        return "dislike".equals(actionName);
    }

    public boolean hasExtraInfo() {
        return (sourceType == 1 || sourceType == 2);
    }
}

/*
 * Holds one user action: its type, the one item or list of items it targets, the platform users
 * and optional reasons. It turns that action into JSON strings for the server. The creation time
 * is taken in milliseconds at construction and written as whole seconds by both action
 * serializers. Each serializer returns null instead of throwing when the type is empty, the item
 * is null or building the JSON fails, so callers must check for null or empty strings.
 */
package com.ss.android.application.app.batchaction;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.social.PlatformItem;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BatchAction {
    public final String actionType;
    public final SpipeItem item;
    public final List<SpipeItem> items;
    public final long sourceId;
    public final List<PlatformItem> users;
    public final List<Integer> reasons;
    /**
     * Set by ActionSendThread after construction; none of the serializers here write it.
     */
    public long sendTime;

    public long createTime;
    /**
     * These index fields start at -1 until a caller assigns them.
     */
    public int itemIndex = -1;
    public int groupIndex = -1;
    public int aggrIndex = -1;
    public int dataIndex = -1;
    public int actionIndex = -1;

    public boolean needsRetry;
    public boolean notifyUser;
    public int retryCount;
    public String extra;

    /**
     * Single-item action: items stays null, which makes ActionSendThread take its single-item
     * path.
     */
    public BatchAction(String actionType, long sourceId, SpipeItem item, List<PlatformItem> usersList) {
        this.actionType = actionType;
        this.sourceId = sourceId;
        this.item = item;
        this.items = null;
        this.users = usersList;
        this.reasons = null;
        this.createTime = System.currentTimeMillis();
    }

    public BatchAction(String actionType, long sourceId, SpipeItem item, List<PlatformItem> usersList, List<Integer> reasonsList) {
        this.actionType = actionType;
        this.sourceId = sourceId;
        this.item = item;
        this.items = null;
        this.users = usersList;
        this.reasons = reasonsList;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * List action: item stays null, so toJsonWithTarget would return null and ActionSendThread
     * takes its list path.
     */
    public BatchAction(String actionType, long sourceId, List<SpipeItem> items, List<PlatformItem> usersList) {
        this.actionType = actionType;
        this.sourceId = sourceId;
        this.item = null;
        this.items = items;
        this.users = usersList;
        this.createTime = System.currentTimeMillis();
        this.reasons = null;
    }

    /**
     * Builds the object for one entry of a list action, with the target type fixed to "article".
     * Integer division truncates the time: a createTime of 12345678 ms is written as 12345.
     */
    public String toJson(SpipeItem item) {
        if (StringUtils.isEmpty(actionType) || item == null) {
            return null;
        }

        String result = null;
        try {
            JSONObject values = new JSONObject();
            values.put("time", this.createTime / 1000);                 // Timestamp
            values.put("action_type", this.actionType);                 // Action type
            values.put("target_type", "article");                       // Target type
            values.put("group_id", item.mGroupId);                      // Group id
            values.put("item_id", item.mItemId);                        // Item id
            values.put("aggr_type", item.mAggrType);                    // Aggregation type
            result = values.toString();
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    /**
     * Serializes the single item, naming the target through
     * SocialAccountManager.getTypeName(target).
     */
    public String toJsonWithTarget(int target) {
        if (StringUtils.isEmpty(actionType) || item == null){
            return null;
        }

        String result = null;
        try
        {
            JSONObject jsonAction = new JSONObject();
            JSONArray jsonReason  = new JSONArray();

            jsonAction.put("time", this.createTime / 1000);                 // Timestamp

            // Reasons are written only for "dislike" and only when the list is non-empty; other
            // action types ignore them.
            if ("dislike".equals(actionType)){ // Dislike reasons
                if(reasons != null && !reasons.isEmpty()) {
                    for(Integer reason : reasons){
                        jsonReason.put(reason);
                    }
                    jsonAction.put("reasons", jsonReason);
                }
            }
            jsonAction.put("action_type", this.actionType);                 // Action type
            String targetType = SocialAccountManager.getTypeName(target);   // Target type
            jsonAction.put("target_type", targetType);                      // Target type

            // Target 5 sends the item id under "id" with no group id; every other target sends
            // both group_id and item_id.
            if(target == 5){
                jsonAction.put("id", item.mItemId); // Id
            }else {
                jsonAction.put("group_id", item.mGroupId); // Group id
                jsonAction.put("item_id", item.mItemId); // Item id
            }
            jsonAction.put("aggr_type", item.mAggrType);                    // Aggregation type

            result = jsonAction.toString();
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    /**
     * Writes only the group id, under "id". The action type must still be non-empty, although it
     * is not written.
     */
    public String toDeleteJson(SpipeItem item) {
        if (StringUtils.isEmpty(actionType) || item == null) {
            return null;
        }

        String result = null;
        try {
            JSONObject values = new JSONObject();
            values.put("id", item.mGroupId);                      // Group id
            result = values.toString();
        } catch (Exception e) {
            return null;
        }
        return result;
    }
}

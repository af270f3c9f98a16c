/*
 * Holds one user action waiting to be sent and turns it into the JSON object that the action push
 * request carries. ActionSender builds a record, hands it to AppCore for storage, and passes it to
 * postAction, which wraps the output of toJson in an "actions" array. isValid is a separate field
 * check that toJson does not call.
 */
package com.ss.android.application.app.batchaction;

import android.text.TextUtils;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.article.ItemIdInfo;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONObject;

/**
 * 一个待发送的动作
 */
public class ActionRecord {
    /**
     * time:long    动作发生的时间戳
     * action_type:string 行为类型
     * target_type:string 行为源类型
     * group_id:long  文章的groupId
     * aggr_type:int 对同一个groupId的编码
     * extra:用于存放其他参数
     */
    public int actionType;
    public ItemIdInfo itemId;
    public long time;
    public int targetType;
    public String extra;

    public ActionRecord(ItemIdInfo itemSourceId, int actionType, int targetType, String extra,
                        long time) {
        this.itemId = itemSourceId;
        this.actionType = actionType;
        this.time = time;
        this.targetType = targetType;
        this.extra = extra;
    }

    /**
     * Returns null when the action code has no name or itemId is null. It also returns null when
     * any step throws, because the catch discards the exception. Time is sent in whole seconds, so
     * a time of 5999 ms becomes 5.
     */
    public String toJson() {
        String actionStr = SocialAccountManager.getActionName(actionType);
        if (!StringUtils.isEmpty(actionStr) && itemId != null) {
            try {
                JSONObject jo = new JSONObject();

                jo.put("time", time / 1000);

                jo.put("action_type", actionStr);

                jo.put("target_type", SocialAccountManager.getTypeName(targetType));

                // Only target types 1 and 2 send the full group_id, item_id and aggr_type triple.
                // Type 6 sends only group_id, and type 4 puts the group id under "id".
                if (targetType == 1 || targetType == 2) {
                    jo.put("group_id", itemId.mGroupId);
                    jo.put("item_id", itemId.mItemId);
                    jo.put("aggr_type", itemId.mAggrType);
                }
                // The merged result replaces jo, so every later step reads and writes the object
                // that already holds the extra keys.
                if (!TextUtils.isEmpty(extra)) {
                    jo = AppUtils.mergeJson(jo, extra);
                }
                if (targetType == 4) {
                    jo.put("id", itemId.mGroupId);
                    jo = AppUtils.mergeJson(jo,
                            new JSONObject(extra));
                }

                // For target type 5 the item id is only a fallback. An "id" that arrives through
                // extra, as sendIdAction supplies it, is kept unless it is empty.
                if (targetType == 6) {
                    jo.put("group_id", itemId.mGroupId);
                } else if (targetType == 5 && (!jo.has("id") || StringUtils.isEmpty(
                        jo.getString("id")))) {
                    jo.put("id", itemId.mItemId);
                }

                return jo.toString();
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * Requires a non-negative group id, a positive action code and a positive time, so a record
     * built around a group id of 0 still passes.
     */
    public boolean isValid() {
        return itemId != null && itemId.mGroupId >= 0 && actionType > 0 && time > 0;
    }

}

// Stand-in for the maker's impression library, which no registry serves: collects, per list, the items that were seen and for how long, until they are taken for reporting.
package com.bytedance.article.common.impression;

import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ImpressionBase {
    private final int mMaxItems;
    private final Map<String, JSONArray> mSeen = new LinkedHashMap<String, JSONArray>();
    private final Map<String, ImpressionItemInfo> mLists = new LinkedHashMap<String, ImpressionItemInfo>();
    private int mCount;

    protected ImpressionBase(int maxItems) {
        mMaxItems = maxItems;
    }

    /** Builds the object that reports one list's impressions. */
    protected abstract Object buildImpressionItem(ImpressionItemInfo info, JSONArray impressions);

    public void bindImpression(ImpressionItemInfo info, ImpressionDetail detail, ImpressionView view) {
        bindImpression(info, detail, view, ImpressionSettings.DEFAULT, null, true);
    }

    /**
     * Watches the view for the item: each time it goes out of sight after being seen for at least
     * the settings' minimum time, one impression is recorded for the list.
     */
    public void bindImpression(final ImpressionItemInfo info, final ImpressionDetail detail, ImpressionView view,
                               ImpressionSettings settings, final ImpressionConfig config, final boolean record) {
        if (info == null || detail == null || view == null) {
            return;
        }
        final ImpressionSettings limits = settings != null ? settings : ImpressionSettings.DEFAULT;
        view.bindImpression(detail);
        view.addVisibilityListener(new ImpressionConfig() {
            private long mShownAt = -1;

            @Override
            public void onVisibilityChanged(boolean visible) {
                if (config != null) {
                    config.onVisibilityChanged(visible);
                }
                if (visible) {
                    mShownAt = SystemClock.elapsedRealtime();
                } else if (mShownAt >= 0) {
                    long duration = SystemClock.elapsedRealtime() - mShownAt;
                    mShownAt = -1;
                    if (record && duration >= limits.minDurationMillis) {
                        recordImpression(info, detail, duration);
                    }
                }
            }
        });
    }

    protected synchronized void recordImpression(ImpressionItemInfo info, ImpressionDetail detail, long duration) {
        if (mCount >= mMaxItems) {
            return;
        }
        String listKey = info.getType() + ":" + info.getKey();
        JSONArray seen = mSeen.get(listKey);
        if (seen == null) {
            seen = new JSONArray();
            mSeen.put(listKey, seen);
            mLists.put(listKey, info);
        }
        JSONObject item = new JSONObject();
        try {
            item.put("imp_id", detail.getImpressionKey());
            item.put("type", detail.getImpressionType());
            item.put("group_id", detail.getImpressionGroupId());
            item.put("item_id", detail.getImpressionItemId());
            item.put("duration", duration);
            item.put("max_showing_ratio", detail.getStayRatio());
            item.put("time", System.currentTimeMillis());
            if (detail.getImpressionExtras() != null) {
                item.put("extra", detail.getImpressionExtras());
            }
        } catch (JSONException e) {
            return;
        }
        seen.put(item);
        mCount++;
    }

    /** Every list's recorded impressions as built by buildImpressionItem; the records are cleared. */
    public synchronized List<Object> packAndClearImpressions() {
        List<Object> result = new ArrayList<Object>();
        for (Map.Entry<String, JSONArray> entry : mSeen.entrySet()) {
            Object item = buildImpressionItem(mLists.get(entry.getKey()), entry.getValue());
            if (item != null) {
                result.add(item);
            }
        }
        mSeen.clear();
        mLists.clear();
        mCount = 0;
        return result;
    }
}

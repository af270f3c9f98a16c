/*
 * Collects impressions through the ImpressionBase machinery and packs them into ImpressionItem
 * objects. Recording only happens between resume() and pause(), and the recorder starts paused, so
 * resume() must be called before any impression counts. getPendingImpressions drains what was
 * recorded and stamps every item with one shared time.
 */
package com.ss.android.framework.impression;

import android.util.Log;

import com.bytedance.article.common.impression.ImpressionBase;
import com.bytedance.article.common.impression.ImpressionConfig;
import com.bytedance.article.common.impression.ImpressionDetail;
import com.bytedance.article.common.impression.ImpressionItemInfo;
import com.bytedance.article.common.impression.ImpressionSettings;
import com.bytedance.article.common.impression.ImpressionView;
import com.bytedance.common.utility.DebugUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class ImpressionRecorder2 extends ImpressionBase {

    private static final String TAG = ImpressionRecorder2.class.getSimpleName();

    /**
     * Base-class packing hook. Routing it through createItem lets a subclass change the packed
     * objects by overriding createItem.
     */
    @Override
    protected Object buildImpressionItem(ImpressionItemInfo info, JSONArray jsonArray) {
        return createItem(info, jsonArray);
    }

    /**
     * Volatile so that pause and resume called on one thread are seen by recordImpression on
     * another.
     */
    private volatile boolean paused = true;

    public ImpressionRecorder2() {
        super(Integer.MAX_VALUE);
    }

    /** Starts counting the bound views' impressions with the page. */
    public void resume() {
        paused = false;
    }

    /** Stops counting while the page is not shown. */
    public void pause() {
        paused = true;
    }

    @Override
    protected synchronized void recordImpression(ImpressionItemInfo info, ImpressionDetail detail, long duration) {
        // Records that arrive while paused are dropped, not queued.
        if (!paused) {
            super.recordImpression(info, detail, duration);
        }
    }

    /** The recorded impressions, packed per list and cleared. */
    public List<ImpressionItem> getPendingImpressions() {
        List<ImpressionItem> items = new ArrayList<>();
        // One timestamp serves the whole batch, so every item taken in a call carries the same
        // time.
        long now = System.currentTimeMillis();
        for (Object packed : packAndClearImpressions()) {
            // Anything packed that is not an ImpressionItem is left out of the result.
            if (packed instanceof ImpressionItem) {
                ImpressionItem item = (ImpressionItem) packed;
                item.timestamp = now;
                items.add(item);
            }
        }
        return items;
    }

    /**
     * extraInfo holds the string form of the list's params, or null. timestamp is set when the
     * impressions are taken.
     */
    protected ImpressionItem createItem (ImpressionItemInfo info, JSONArray array) {
        ImpressionItem item = new ImpressionItem();
        // position holds the info's type, not a list index.
        item.position = info.getType();
        item.impressionKey = info.getKey();
        item.dataArray = array;
        item.extraInfo = info.getParams() != null ? info.getParams().toString() : null;
        return item;
    }

    @Override
    public void bindImpression(ImpressionItemInfo impressionItemInfo, ImpressionDetail impressionDetail, ImpressionView impressionView, ImpressionSettings impressionSettings, ImpressionConfig impressionConfig, boolean b) {
        // A missing key fails fast in debug mode. In release it only logs a warning, and the
        // binding still goes ahead.
        if (impressionDetail.getImpressionKey() == null) {
            if (DebugUtils.isDebugMode()) {
                throw new IllegalArgumentException("Impression id not set:" + impressionDetail);
            } else {
                Log.w(TAG, "Impression id not set:" + impressionDetail);
            }
        }
        super.bindImpression(impressionItemInfo, impressionDetail, impressionView, impressionSettings, impressionConfig, b);
    }
}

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

/**
 * Builds ImpressionItem objects for the base class's bind and report flow.
 */
public class ImpressionRecorder2 extends ImpressionBase {

    private static final String TAG = ImpressionRecorder2.class.getSimpleName();

    @Override
    protected Object buildImpressionItem(ImpressionItemInfo info, JSONArray jsonArray) {
        return createItem(info, jsonArray);
    }

    public ImpressionRecorder2() {
        super(Integer.MAX_VALUE);
    }

    /**
     * extraInfo holds the string form of extra, or null. timestamp is left at 0.
     */
    protected ImpressionItem createItem (ImpressionItemInfo info, JSONArray array) {
        ImpressionItem item = new ImpressionItem();
        item.position = info.getPosition();
        item.impressionKey = info.getImpressionKey();
        item.dataArray = array;
        item.extraInfo = info.getExtra() != null ? info.getExtra().toString() : null;
        return item;
    }

    /**
     * A missing impression id throws in debug mode so it shows up during development. In release
     * it only logs a warning, and binding still goes ahead.
     */
    @Override
    public void bindImpression(ImpressionItemInfo impressionItemInfo, ImpressionDetail impressionDetail, ImpressionView impressionView, ImpressionSettings impressionSettings, ImpressionConfig impressionConfig, boolean b) {
        if (impressionDetail.getImpressionId() == null) {
            if (DebugUtils.isDebugMode()) {
                throw new IllegalArgumentException("Impression id not set:" + impressionDetail);
            } else {
                Log.w(TAG, "Impression id not set:" + impressionDetail);
            }
        }
        super.bindImpression(impressionItemInfo, impressionDetail, impressionView, impressionSettings, impressionConfig, b);
    }
}

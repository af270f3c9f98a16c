// Stand-in for the maker's impression library, which no registry serves: one item whose impressions are counted.
package com.bytedance.article.common.impression;

import org.json.JSONObject;

public interface ImpressionDetail {
    long getImpressionGroupId();

    long getImpressionItemId();

    float getStayRatio();

    int getImpressionType();

    String getImpressionKey();

    JSONObject getImpressionExtras();
}

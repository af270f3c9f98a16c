// Stand-in for the maker's impression library, which no registry serves: the list that impressions are counted for.
package com.bytedance.article.common.impression;

import org.json.JSONObject;

public interface ImpressionItemInfo {
    /** The list's key, such as its group id. */
    String getKey();

    /** The list's type. */
    int getType();

    /** Extra fields sent with the list's impressions, or null. */
    JSONObject getParams();
}

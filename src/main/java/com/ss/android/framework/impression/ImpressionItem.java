/*
 * Plain record of one packed impression batch; isValid requires a non-empty impressionKey and a
 * non-null dataArray.
 */
package com.ss.android.framework.impression;

import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONArray;

public class ImpressionItem {
    public int position;
    public String impressionKey;
    public JSONArray dataArray;
    public long timestamp;
    public String extraInfo;

    public boolean isValid() {
        return !StringUtils.isEmpty(impressionKey) && dataArray != null;
    }
}

/*
 * Gson-mapped group of VideoRule entries tied to one URL, together with a map of header names to
 * values.
 */
package com.ss.android.application.article.video;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class VideoRuleSet {
    @SerializedName("url")
    public String mUrl;
    @SerializedName("header")
    public Map<String, String> mHeaderMap;
    @SerializedName("rules")
    public List<VideoRule> mRules;

}

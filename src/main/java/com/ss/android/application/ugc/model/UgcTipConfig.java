/*
 * Gson-mapped UGC tip settings: an enable flag, an image URL that defaults to empty, and nullable
 * boxed times and duration.
 */
package com.ss.android.application.ugc.model;

import com.google.gson.annotations.SerializedName;

public class UgcTipConfig {
    @SerializedName("enable")
    public boolean enable;
    @SerializedName("image_url")
    public String imageUrl = "";
    @SerializedName("times")
    public Integer times;
    @SerializedName("duration")
    public Integer duration;
}

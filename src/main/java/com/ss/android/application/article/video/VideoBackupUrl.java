/*
 * Gson-mapped holder for one backup video entry: its URL, id and integer type.
 */
package com.ss.android.application.article.video;

import com.google.gson.annotations.SerializedName;

public class VideoBackupUrl {
    @SerializedName("url")
    public String mBackUrl;
    @SerializedName("id")
    public String mVid;
    @SerializedName("type")
    public int mDegradeType;
}

/*
 * Gson-mapped description of one top tab: id, default flag, display name and URL. Keys missing
 * from the JSON leave the initial values, which are empty strings and false.
 * getUrlWithCommonParams returns the stored URL passed through BaseApiClient.appendCommonParams,
 * without reassigning mUrl.
 */
package com.ss.android.application.app.nativeprofile.models;

import com.google.gson.annotations.SerializedName;
import com.ss.android.framework.retrofit.BaseApiClient;

import java.io.Serializable;

public class TopTab implements Serializable {
    @SerializedName("id")
    private String mId = "";
    @SerializedName("is_default")
    private boolean mIsDefault = false;
    @SerializedName("show_name")
    private String mShowName = "";
    @SerializedName("url")
    private String mUrl = "";

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public boolean getIsDefault() {
        return mIsDefault;
    }

    public void setIsDefault(boolean isDefault) {
        mIsDefault = isDefault;
    }

    public String getShowName() {
        return mShowName;
    }

    public void setShowName(String showName) {
        mShowName = showName;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getUrlWithCommonParams() {
        return BaseApiClient.appendCommonParams(mUrl);
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public String toString() {
        return String.valueOf(getClass()) + " : [ mId = " + mId + ",mIsDefault = " + mIsDefault
                + ",mShowName = " + mShowName + ",mUrl = " + mUrl + "]";
    }
}

// Stand-in for the HTC BlinkFeed plug-in API, which no registry serves: the data types and provider interfaces that a plug-in fills in.
package com.htc.blinkfeed.data;

public class FilterType {
    private String mId;
    private String mCategory;
    private String mLabel;
    private String mIconUrl;
    private boolean mDefaultEnabled;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public boolean isDefaultEnabled() {
        return mDefaultEnabled;
    }

    public void setDefaultEnabled(boolean defaultEnabled) {
        mDefaultEnabled = defaultEnabled;
    }
}

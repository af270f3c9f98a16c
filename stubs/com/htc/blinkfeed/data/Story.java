// Stand-in for the HTC BlinkFeed plug-in API, which no registry serves: the data types and provider interfaces that a plug-in fills in.
package com.htc.blinkfeed.data;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Story {
    public enum Type {
        TEXT, PHOTO, VIDEO
    }

    private String mId;
    private Type mType = Type.TEXT;
    private boolean mHighlight;
    private String mTitle;
    private long mCreated;
    private Intent mAction;
    private String mIcon;
    private final Cover mCover = new Cover();
    private final Publisher mPublisher = new Publisher();
    private final List<String> mFilters = new ArrayList<String>();

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    public boolean isHighlight() {
        return mHighlight;
    }

    public void setHighlight(boolean highlight) {
        mHighlight = highlight;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public long getCreated() {
        return mCreated;
    }

    public void setCreated(long created) {
        mCreated = created;
    }

    public Intent getAction() {
        return mAction;
    }

    public void setAction(Intent action) {
        mAction = action;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public Cover getCover() {
        return mCover;
    }

    public Publisher getPublisher() {
        return mPublisher;
    }

    public void addFilter(String filter) {
        if (filter != null && !mFilters.contains(filter)) {
            mFilters.add(filter);
        }
    }

    public List<String> getFilters() {
        return mFilters;
    }

    public static class Cover {
        private String mHighQualityImage;
        private String mNormalQualityImage;

        public String getHighQualityImage() {
            return mHighQualityImage;
        }

        public void setHighQualityImage(String url) {
            mHighQualityImage = url;
        }

        public String getNormalQualityImage() {
            return mNormalQualityImage;
        }

        public void setNormalQualityImage(String url) {
            mNormalQualityImage = url;
        }
    }

    public static class Publisher {
        private String mId;
        private String mName;

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            mId = id;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }
    }
}

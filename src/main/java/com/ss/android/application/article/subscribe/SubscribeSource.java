/*
 * Gson model for one subscribable source, identified everywhere by source_id. SubscribeManager
 * uses that id as its map key, and SubscribePresenter sets has_subscribed to 1 or 0 by checking
 * that map. toString prints every field.
 */
package com.ss.android.application.article.subscribe;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the source in subscribe list.
 */
public class SubscribeSource {
    @SerializedName("description")
    private String description;
    @SerializedName("icon_url")
    private String icon_url;
    @SerializedName("source_id")
    private long source_id;
    @SerializedName("source_name")
    private String source_name;
    /**
     * Kept as an int. The presenter writes only 1 or 0; until then it holds whatever the server
     * sent, or 0 when absent.
     */
    @SerializedName("has_subscribed")
    private int has_subscribed;

    public void setHasSubscribed(int hasSubscribed) {
        this.has_subscribed = hasSubscribed;
    }

    public int getHasSubscribed() {
        return has_subscribed;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return icon_url;
    }

    public void setIconUrl(String iconUrl) {
        this.icon_url = iconUrl;
    }

    public long getSourceId() {
        return source_id;
    }

    public void setSourceId(long sourceId) {
        this.source_id = sourceId;
    }

    public String getSourceName() {
        return source_name;
    }

    public void setSourceName(String sourceName) {
        this.source_name = sourceName;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[description: ")
                .append(description).append(", iconUrl: ").append(icon_url)
                .append(", sourceId: ").append(source_id).append(", sourceName: ").append(source_name)
                .append(", hasSubscribed: ").append(has_subscribed)
                .append("]");
        return builder.toString();
    }
}

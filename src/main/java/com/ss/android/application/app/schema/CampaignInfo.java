package com.ss.android.application.app.schema;

/**
 * The campaign parameters an app link carried, sent along with the first feed request.
 */
public class CampaignInfo {
    public String groupId;
    public String channelId;
    public String searchQuery;
    public String tag;
    public String extra;
}

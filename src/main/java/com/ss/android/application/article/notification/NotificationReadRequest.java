package com.ss.android.application.article.notification;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the request that marks notifications as read: the ids of the read messages.
 */
public class NotificationReadRequest {
    @SerializedName("msg_ids")
    public List<Long> msgIds;

    public NotificationReadRequest(List<Long> msgIds) {
        this.msgIds = msgIds == null ? new ArrayList<Long>() : new ArrayList<Long>(msgIds);
    }
}

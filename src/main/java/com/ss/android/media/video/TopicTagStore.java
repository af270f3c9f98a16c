/*
 * Lazily created process-wide singleton holding one topic name and id, written by the capture
 * screen and read later.
 */
package com.ss.android.media.video;

import android.text.TextUtils;

public class TopicTagStore {
    private static TopicTagStore instance;
    private long topicId = -1;
    private String topicName;

    public static synchronized TopicTagStore getInstance() {
        if (instance == null) {
            instance = new TopicTagStore();
        }
        return instance;
    }

    public long getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopic(String name, long id) {
        this.topicName = name;
        this.topicId = id;
    }

    /**
     * A topic counts as set only with a non-empty name and a positive id, so the default id of -1
     * means none.
     */
    public boolean hasTopic() {
        return !TextUtils.isEmpty(topicName) && topicId > 0;
    }
}

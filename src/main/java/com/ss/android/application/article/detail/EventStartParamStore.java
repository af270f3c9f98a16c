/*
 * Static hand-off of start times keyed by group id. register stores a parameter, and take returns
 * it and removes it, so each one can be consumed only once. A second register for the same group
 * id replaces the first. take on an unknown id returns null.
 */
package com.ss.android.application.article.detail;

import com.ss.android.utils.kit.Logger;

import java.util.HashMap;
import java.util.Map;

public class EventStartParamStore {
    private static Map<Long, EventStartParam> pendingParams = new HashMap<>();
    private static final String logTag = EventStartParamStore.class.getSimpleName();

    private EventStartParamStore() {
    }

    public static void register(EventStartParam param) {
        Logger.d(logTag, "EventStartParam:" + param);
        pendingParams.put(param.groupId, param);
    }

    public static EventStartParam take(long groupId) {
        EventStartParam p = pendingParams.get(groupId);
        pendingParams.remove(groupId);
        return p;
    }

    public static class EventStartParam {
        public long groupId;
        public long startTime;

        public EventStartParam(long groupId) {
            this.groupId = groupId;
            // Records the wall-clock time in milliseconds at the moment of construction, not at
            // registration.
            this.startTime = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            String ret = "";
            ret += "groupId-->" + groupId + ", startTime-->" + startTime;
            return ret;
        }
    }
}

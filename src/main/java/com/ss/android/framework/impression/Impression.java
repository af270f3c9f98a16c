/*
 * Describes one countable item: its key, type, comment id, tags, position and stat parameters.
 * These live in a replaceable state object that recorders time through its resume timestamp.
 * setImpression fills the state. setGroupImpression first swaps in a composite state whose
 * children are timed together with it. reset zeroes the fields but keeps the state object, and
 * copy takes snapshots that pause events carry.
 */
package com.ss.android.framework.impression;

import com.ss.android.framework.statistic.event.CombinableEvent;

import java.util.ArrayList;
import java.util.List;

public class Impression {
    /**
     * Replaced by setGroupImpression; recorders read and write its resumeTime directly.
     */
    public ImpressionState state = new ImpressionState();

    /**
     * The key also serves as the comment id; tags, page, channel and position take empty or zero
     * values.
     */
    public void setImpression(int type, String key) {
        setImpression(type, key, key, "", null, 0, null, 0, new CombinableEvent());
    }

    public void setImpression(int type, String key, final CombinableEvent statParams) {
        setImpression(type, key, key, "", null, 0, null, 0,
                statParams);
    }

    public void setImpression(int type, String key, String commentId, String trackerTag, String pageTag, long sortOrder,
                              String channel, int positionIndex, final CombinableEvent statParams) {
        state.type = type;
        // The stored key carries the type prefix: type 2 with key "abc" becomes "2_abc", which
        // recorders use as their map key.
        state.key = type + "_" + key;
        state.commentId = commentId;
        state.trackerTag = trackerTag;
        state.pageTag = pageTag;
        state.sortOrder = sortOrder;
        state.channel = channel;
        state.positionIndex = positionIndex;
        state.statParams = statParams;
    }

    public void setGroupImpression(int type, String key, String commentId,
            final CombinableEvent statParams, List<Impression.ImpressionState> children) {
        // The swap must come before setImpression so the fields land on the composite. The
        // children list is stored by reference, so the caller's list is shared.
        state = new Impression.CompositeImpression();
        setImpression(type, key, commentId, "", null, 0, null, 0, statParams);
        ((Impression.CompositeImpression) state).children = children;
    }

    /**
     * Keeps the same state object, and for a composite its children list; zeroing resumeTime makes
     * isActive false.
     */
    public void reset() {
        state.resumeTime = 0;
        state.type = 0;
        state.commentId = null;
        state.key = null;
        state.trackerTag = null;
        state.pageTag = null;
        state.sortOrder = 0;
        state.channel = null;
        state.positionIndex = 0;
        state.statParams = null;
    }

    public boolean isActive() {
        // resumeTime is set from elapsed realtime on resume and zeroed on pause, so a positive
        // value means currently shown.
        return state.resumeTime > 0;
    }

    public static class CompositeImpression extends ImpressionState {
        public List<ImpressionState> children = new ArrayList<>();

        @Override
        public ImpressionState copy() {
            return copyGroup();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copyGroup();
        }

        @Override
        public boolean isGroup() {
            return true;
        }

        /**
         * The new group gets its own children list holding the same child objects, so a later add
         * or remove on the original is not seen but edits to a child are; statParams is shared.
         */
        public CompositeImpression copyGroup() {
            CompositeImpression group = new CompositeImpression();
            group.resumeTime = resumeTime;
            group.type = type;
            group.commentId = commentId;
            group.key = key;
            group.trackerTag = trackerTag;
            group.pageTag = pageTag;
            group.sortOrder = sortOrder;
            group.channel = channel;
            group.positionIndex = positionIndex;
            group.statParams = statParams;
            group.children.clear();
            group.children.addAll(children);
            return group;
        }
    }

    public static class ImpressionState {
        public String commentId;
        public String key;
        public int type;
        // 记录resume时间戳
        long resumeTime;

        public int positionIndex;

        public String trackerTag;
        public String pageTag;
        public long sortOrder;
        public String channel;

        public CombinableEvent statParams;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        /**
         * Field-by-field snapshot; statParams is the same object, not a copy.
         */
        public ImpressionState copy() {
            ImpressionState state = new ImpressionState();
            state.resumeTime = resumeTime;
            state.type = type;
            state.commentId = commentId;
            state.key = key;
            state.trackerTag = trackerTag;
            state.pageTag = pageTag;
            state.sortOrder = sortOrder;
            state.channel = channel;
            state.positionIndex = positionIndex;
            state.statParams = statParams;
            return state;
        }

        /**
         * Recorders check this before casting the state to CompositeImpression.
         */
        public boolean isGroup() {
            return false;
        }
    }
}

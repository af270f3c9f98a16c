/*
 * Adds up viewing time per topic in one process-wide instance and reports one impression event per
 * topic. startTracking creates an entry keyed by activity name, and addDuration adds to its total
 * and keeps its longest single duration. reportAndClear sends an event for each entry whose total
 * is nonzero and then empties the map, so the next round starts from nothing.
 */
package com.ss.android.application.article.detail.newdetail.livevideo.topic;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;

import java.util.HashMap;

public class TopicDurationTracker {
    private static volatile TopicDurationTracker sInstance;
    /**
     * Keyed by activity name. One entry per topic holds its context fields and running totals.
     */
    private HashMap<String, DurationEntry> entries = new HashMap<>();

    private TopicDurationTracker() {}

    /**
     * Double-checked lazy creation. The volatile field makes sure other threads see a fully built
     * instance.
     */
    public static TopicDurationTracker getInstance() {
        if(sInstance == null) {
            synchronized (TopicDurationTracker.class) {
                if(sInstance == null) {
                    sInstance = new TopicDurationTracker();
                }
            }
        }
        return sInstance;
    }

    public boolean hasEntry(String name) {
        return entries.containsKey(name);
    }

    public void startTracking(String activityName, String enterFrom, String categoryName, String viewTab) {
        // The first call for a name wins. Later calls with the same name keep the original
        // enterFrom, category and tab.
        if(!hasEntry(activityName)) {
            DurationEntry entry = new DurationEntry();
            entry.activityName = activityName;
            entry.enterFrom = enterFrom;
            entry.categoryName = categoryName;
            entry.viewTab = viewTab;
            entries.put(activityName, entry);
        }
    }

    /**
     * Unknown names are ignored, so startTracking must come first. Example: adding 3000 and then
     * 5000 gives duration 8000 and maxDuration 5000.
     */
    public void addDuration(String activityName, long duration) {
        if(hasEntry(activityName)) {
            DurationEntry entry = entries.get(activityName);
            entry.duration += duration;
            if(entry.maxDuration < duration) {
                entry.maxDuration = duration;
            }
        }
    }

    public void reportAndClear() {
        if(entries.size() > 0) {
            for(String key : entries.keySet()) {
                DurationEntry entry = entries.get(key);
                // An entry with a zero total sends no event but is still removed by the clear
                // below.
                if(entry.duration != 0) {
                    StatEventLabels.UgcActivityImpressionEvent event = new StatEventLabels.UgcActivityImpressionEvent();
                    event.mEnterFrom = entry.enterFrom;
                    event.mActivityName = entry.activityName;
                    event.mCategoryName = entry.categoryName;
                    event.mViewTab = entry.viewTab;
                    event.mDuration = entry.duration;
                    event.mMaxDuration = entry.maxDuration;
                    EventReporter.report(BaseApplication.getInstance(), event);
                }
            }

            entries.clear();
        }
    }

    private static class DurationEntry {
        public String activityName;
        public String enterFrom;
        public String categoryName;
        public String viewTab;
        public long maxDuration;
        public long duration;
    }
}

/*
 * Answers the feed library's timeline requests by calling the article API and turning each
 * returned item into a Story. For a non-empty filter it asks for a category, passes the filter as
 * the parameter, and pages with a per-filter cursor saved in BlinkFeedModel. After each load that
 * cursor widens to cover the new items. Failures inside loadTimeline return an empty timeline
 * instead of throwing. getIsClearTimeline consumes the one-shot clear flag in the same model.
 */
package com.ss.android.framework.blinkfeed;

import android.accounts.Account;
import android.text.TextUtils;

import com.bytedance.common.utility.DebugUtils;
import com.jalnelin.GcmTokenUtils;
import com.htc.blinkfeed.BlinkFeed;
import com.htc.blinkfeed.data.Story;
import com.htc.blinkfeed.data.Timeline;
import com.htc.blinkfeed.provider.TimelineProvider;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.framework.json.GsonProvider;

import java.util.HashMap;
import java.util.Map;

public class TimelineProviderImpl implements TimelineProvider {

    public TimelineProviderImpl() {
    }

    @Override
    public Timeline getTimeline(Account account, String filter, Object pageTime) {
        // A non-Long pageTime throws ClassCastException here, outside loadTimeline's catch. A null
        // one fails when unboxed inside loadTimeline and ends in an empty timeline.
        return loadTimeline(account, filter, (Long) pageTime);
    }

    public Timeline loadTimeline(Account account, String filter, Long pageTime) {
        try {
            GcmTokenUtils.enableSendToken(true);
            DebugUtils.log("SsBlinkFeed", "start getTimeline: " + filter + " --||-- " + pageTime);
            Timeline timeline = null;
            // only query a category and keep a cursor when a filter is given
            boolean shouldQuery = !TextUtils.isEmpty(filter);
            // a non-zero page time asks for older items
            boolean shouldLoadPrevious = pageTime != 0;

            Map<String, Object> map = new HashMap<>();
            // The category value is fixed; the filter itself goes in category_parameter.
            if (shouldQuery) {
                map.put("category", "72");
                map.put("category_parameter", filter);
                // Without a saved cursor no time bound or count is sent, so the first load for a
                // filter is unbounded.
                BlinkFeedStream.FeedData.Cursor2 savedCursor = BlinkFeedModel.getInstance().cursorMap.get().get(filter);
                if (savedCursor != null) {
                    DebugUtils.log("SsBlinkFeed", "getCursor " + savedCursor.minBehotTime + " " + savedCursor.maxBehotTime + " " + filter);
                    // Example: with saved cursor (1650, 1700), a paging request sends
                    // max_behot_time=1650 to get older items. A refresh sends min_behot_time=1700
                    // and count=200 to get newer ones.
                    if (shouldLoadPrevious) {
                        map.put("max_behot_time", savedCursor.minBehotTime);
                    } else {
                        map.put("min_behot_time", savedCursor.maxBehotTime);
                        map.put("count", 200);
                    }
                }
            }

            // Without a filter the map is empty, so the API gets no category or bounds, and no
            // cursor is kept afterwards.
            String response = ArticleApiClient.getInstance().getBlinkFeedTimeLine(map);
            BlinkFeedStream feedStream = GsonProvider.getGson().fromJson(response, BlinkFeedStream.class);
            timeline = BlinkFeed.createTimeline();
            // Each item is converted on its own. A rejected or failing item is logged and skipped,
            // so one bad item does not drop the rest.
            for (BlinkFeedStream.FeedData.FeedItem item : feedStream.data.items) {
                try {
                    Story story = item.toStory();
                    story.addFilter(filter);
                    timeline.addStory(story);
                } catch (BlinkFeedStream.IllegalItemException e) {
                    DebugUtils.log("SsBlinkFeed", e.getMessage());
                } catch (Exception e) {
                    DebugUtils.logException("SsBlinkFeed", "", e);
                }
            }
            // Runs after the stories are collected. The cursor therefore covers every item in the
            // response, including items skipped as stories.
            if (shouldQuery) {
                updateCursor(filter, feedStream.computeCursor());
            }
            return timeline;
        } catch (Exception e) {
            DebugUtils.logException("SsBlinkFeed", "getTimeline", e);
            return BlinkFeed.createTimeline();
        }
    }

    /**
     * Merges the new window into the saved one, keeping the earliest minimum and the latest
     * maximum. Example: saved (1650, 1700) and new (1600, 1690) give (1600, 1700). An empty
     * response gives (Long.MAX_VALUE, 0), which leaves a saved cursor as it was but is stored
     * as-is for a filter without one.
     */
    private void updateCursor(String filter, BlinkFeedStream.FeedData.Cursor2 cursor) {
        HashMap<String, BlinkFeedStream.FeedData.Cursor2> cursorMap = BlinkFeedModel.getInstance().cursorMap.get();
        BlinkFeedStream.FeedData.Cursor2 savedCursor = cursorMap.get(filter);
        if (savedCursor != null) {
            long maxTime = cursor.maxBehotTime > savedCursor.maxBehotTime ? cursor.maxBehotTime : savedCursor.maxBehotTime;
            long minTime = cursor.minBehotTime < savedCursor.minBehotTime ? cursor.minBehotTime : savedCursor.minBehotTime;
            cursorMap.put(filter, new BlinkFeedStream.FeedData.Cursor2(minTime, maxTime));
        } else {
            cursorMap.put(filter, cursor);
        }
        DebugUtils.log("SsBlinkFeed", "updateCursor to " + cursorMap.get(filter).minBehotTime + " " + cursorMap.get(filter).maxBehotTime + " " + filter);
        // Writes the whole map back with set, so the merged entry is persisted in the preference.
        BlinkFeedModel.getInstance().cursorMap.set(cursorMap);
    }

    @Override
    public boolean getIsClearTimeline() {
        boolean isClearTimeline = false;
        if (BlinkFeedModel.getInstance().needDeleteHistory.get()) {
            BlinkFeedModel.getInstance().needDeleteHistory.set(false);
            isClearTimeline = true;
        }

        return isClearTimeline;
    }

    @Override
    public void setOfflineOption(int option) {
    }

}

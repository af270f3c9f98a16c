/*
 * Holds the feed's persisted settings in a multi-process shared-preference file named
 * blink_feed_model, reached through one static instance. TimelineProviderImpl reads and writes
 * both entries: the per-filter cursor map and the one-shot flag that asks for the timeline to be
 * cleared.
 */
package com.ss.android.framework.blinkfeed;

import com.google.gson.reflect.TypeToken;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.utils.app.GsonTypeAdapter;

import java.util.HashMap;

public class BlinkFeedModel extends MultiProcessSharedPrefModel {
    private static BlinkFeedModel sInstance = new BlinkFeedModel();

    /**
     * Read and reset by TimelineProviderImpl.getIsClearTimeline, so a true value is reported only
     * once.
     */
    public BooleanPref needDeleteHistory = new BooleanPref("need_delete_blink_feed_history", false);

    /**
     * Maps each filter string to the widest time window loaded for it so far. The TypeToken keeps
     * the generic types, so Gson can rebuild Cursor2 values and not plain maps.
     */
    public GsonPref<HashMap<String, BlinkFeedStream.FeedData.Cursor2>> cursorMap = new GsonPref<>("cursor_map", new HashMap<>(), new GsonTypeAdapter<TypeToken<HashMap<String, BlinkFeedStream.FeedData.Cursor2>>>(){
        @Override
        protected TypeToken<HashMap<String, BlinkFeedStream.FeedData.Cursor2>> create() {
            return new TypeToken<HashMap<String, BlinkFeedStream.FeedData.Cursor2>>() {
            };
        }
    });

    private BlinkFeedModel() {
    }

    public static BlinkFeedModel getInstance() {
        return sInstance;
    }

    @Override
    protected String getPrefName() {
        return "blink_feed_model";
    }

    /**
     * Version 0 with an empty onMigrate, so no stored data is converted.
     */
    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    @Override
    protected void onMigrate(int currentVersion) {

    }
}

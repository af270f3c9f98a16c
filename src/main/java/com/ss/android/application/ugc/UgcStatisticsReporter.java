package com.ss.android.application.ugc;

import android.app.Activity;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.article.ugc.callback.UgcEventLogger;
import com.ss.android.framework.statistic.StatisticManager;
import com.ss.android.framework.statistic.event.AbsTaggedEvent;
import com.ss.android.framework.statistic.event.EventReporter;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sends UGC analytics into the app's reporting. Activity and map events are wrapped in a
 * StatisticTag named by the tag or category and sent through EventReporter, while JSON events go
 * directly to StatisticManager.sendByChannel.
 */
public class UgcStatisticsReporter implements UgcEventLogger {

    @Override
    public void logActivityEvent(Activity activity, String tag) {
        EventReporter.report(activity, new StatisticTag(tag));
    }

    @Override
    public void logEvent(String category, Map<String, Object> params) {
        AbsTaggedEvent taggedEvent = new StatisticTag(category);
        // A null map sends the bare tagged event without parameters; otherwise the map is merged
        // with combineMapV3.
        if (params != null) {
            taggedEvent.combineMapV3(params);
        }
        // Sends with the application context, so no activity is needed for this path.
        EventReporter.report(BaseApplication.getInstance(), taggedEvent);
    }

    @Override
    public void logJsonEvent(String category, JSONObject params) {
        StatisticManager.sendByChannel(BaseApplication.getInstance(), category, params);
    }
}

/*
 * Turns a JSON log string into click statistics: the whole string is parsed as a group-click
 * event, its v1 value as an article-click event, and both are handed to the event reporter; no
 * page is opened here.
 */
package com.ss.android.wenda.feedcard;

import android.content.Context;

import com.google.gson.Gson;
import com.ss.android.application.app.event.ArticleEvents.ArticleClick;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.statistic.event.StatEventLabels.GroupClickEvent;
import com.ss.android.wenda.utils.EventJsonUtils;
import com.ss.android.wenda.utils.WendaEventReporter;

public class SchemaOpener {
    private static final Gson gson = GsonProvider.getGson();

    public static void openSchema(Context context, String schema) {
        GroupClickEvent groupClickEvent = gson.fromJson(schema,  GroupClickEvent.class);
        WendaEventReporter.report(context,
                gson.fromJson(EventJsonUtils.getValue(schema, "v1"), ArticleClick.class),
                groupClickEvent);
    }
}

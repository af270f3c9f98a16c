/*
 * Static helpers that report answer-editor analytics through EventReporter with the application
 * context. Submit and success events are built from arguments, while cancel and enter events are
 * parsed from JSON strings with the shared Gson instance.
 */
package com.ss.android.wenda.editor.util;

import com.google.gson.Gson;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;

public class EditorStatistics {

    /**
     * Shared instance from GsonProvider, so any adapters or settings registered on it also apply
     * to the parsed labels.
     */
    private static final Gson gson = GsonProvider.getGson();

    public static void sendSubmitEvent(String qid) {
        StatEventLabels.WriteAnswerEvent submitLabel = new StatEventLabels.WriteAnswerEvent();
        submitLabel.step = "submit";
        submitLabel.qid = qid;
        EventReporter.report(BaseApplication.getInstance(), submitLabel);
    }

    public static void sendPicEvent(int hasPic) {
        StatEventLabels.WriteAnswerSucceedEvent sucLabel = new StatEventLabels.WriteAnswerSucceedEvent();
        // hasPic is copied into with_pic as given; callers decide the values it takes.
        sucLabel.with_pic = hasPic;
        EventReporter.report(BaseApplication.getInstance(), sucLabel);

    }

    public static void sendGaEvent(String jsonStr) {
        // The JSON must match the event class's fields. Gson returns null for null or empty input
        // and throws JsonSyntaxException on malformed text, which is not caught here.
        StatEventLabels.WriteAnswerCancelEvent canLabel =
                gson.fromJson(jsonStr, StatEventLabels.WriteAnswerCancelEvent.class);
        if (canLabel != null) {
            EventReporter.report(BaseApplication.getInstance(), canLabel);
        }
    }

    public static void sendCmEvent(String jsonStr) {
        // As in sendGaEvent, nothing is reported when there is no label to parse.
        StatEventLabels.RtWriteAnswerEnterEvent entryLabel =
                gson.fromJson(jsonStr,
                        StatEventLabels.RtWriteAnswerEnterEvent.class);
        if (entryLabel != null) {
            EventReporter.report(BaseApplication.getInstance(), entryLabel);
        }
    }

}

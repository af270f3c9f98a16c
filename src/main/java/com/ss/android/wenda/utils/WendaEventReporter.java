package com.ss.android.wenda.utils;

import android.content.Context;

import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;

/**
 * Q&A events go out twice: in the legacy form and in the newer one. Either may be missing when its
 * JSON was absent.
 */
public class WendaEventReporter {

    public static void report(Context context, BaseEvent legacyEvent, BaseEvent event) {
        if (legacyEvent != null) {
            EventReporter.report(context, legacyEvent);
        }
        if (event != null) {
            EventReporter.report(context, event);
        }
    }
}

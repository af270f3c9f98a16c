/*
 * An AppLogEvent whose tag name is the string fixed at construction, so events can be reported by
 * name alone.
 */
package com.ss.android.application.ugc;

import com.ss.android.framework.statistic.event.AppLogEvent;

public class StatisticTag extends AppLogEvent {

    private final String tagName;

    public StatisticTag(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public String getTagName() {
        return tagName;
    }
}

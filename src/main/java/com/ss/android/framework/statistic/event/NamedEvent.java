/*
 * Event whose tag name is fixed at construction; category and channel come from BaseEvent.
 */
package com.ss.android.framework.statistic.event;

@Deprecated
public class NamedEvent extends BaseEvent {
    private final String tagName;

    public NamedEvent(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public String getTagName() {
        return tagName;
    }
}

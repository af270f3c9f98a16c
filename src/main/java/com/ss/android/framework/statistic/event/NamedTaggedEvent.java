/*
 * Tagged event with a constructor-given name; the staging flag is recomputed after the name is
 * set.
 */
package com.ss.android.framework.statistic.event;

@Deprecated
public class NamedTaggedEvent extends AbsTaggedEvent {

    private final transient String tagName;

    public NamedTaggedEvent(String tagName) {
        this.tagName = tagName;
        mStagingFlag = isStaging() ? 1 : null;
    }

    @Override
    public String getTagName() {
        return tagName;
    }

}

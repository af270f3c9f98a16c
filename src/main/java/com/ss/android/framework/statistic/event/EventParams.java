package com.ss.android.framework.statistic.event;

/** {@link com.ss.android.framework.statistic.params.EventParams} under the name some callers import. */
public class EventParams extends com.ss.android.framework.statistic.params.EventParams {

    public EventParams(Class cls) {
        super(cls);
    }

    public EventParams(com.ss.android.framework.statistic.params.EventParams parent, Class cls) {
        super(parent, cls);
    }
}

package com.ss.android.framework.statistic.params;

/** {@link EventParams} under the name some views use. */
public class EventParamHelper extends EventParams {

    public EventParamHelper(Class cls) {
        super(cls);
    }

    public EventParamHelper(EventParams parent, Class cls) {
        super(parent, cls);
    }
}

package com.ss.android.framework.statistic.params;

/** {@link EventParams2} under the name some callers use. */
public class EventParamsUtils extends EventParams2 {
}

package com.ss.android.framework.statistic.event;

/** {@link StatEventLabels.StreamLoadmoreV1Event} under the name some callers use. */
public class StreamLoadmoreV1Event extends StatEventLabels.StreamLoadmoreV1Event {
}

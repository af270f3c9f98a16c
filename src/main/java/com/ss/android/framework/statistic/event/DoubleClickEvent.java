package com.ss.android.framework.statistic.event;

/** {@link StatEventLabels.DoubleClickEvent} under the name some callers use. */
public class DoubleClickEvent extends StatEventLabels.DoubleClickEvent {
}

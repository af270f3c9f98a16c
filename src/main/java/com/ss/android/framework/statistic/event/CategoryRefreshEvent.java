package com.ss.android.framework.statistic.event;

/** {@link StatEventLabels.CategoryRefreshEvent} under the name some callers use. */
public class CategoryRefreshEvent extends StatEventLabels.CategoryRefreshEvent {
}

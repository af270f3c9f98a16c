package com.ss.android.framework.statistic.event;

/** {@link StatisticEvents.NetworkStatusEvent} under the name some callers use. */
public class NetworkStatusEvent extends StatisticEvents.NetworkStatusEvent {
}

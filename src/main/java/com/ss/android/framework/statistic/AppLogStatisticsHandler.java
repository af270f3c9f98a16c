package com.ss.android.framework.statistic;

/**
 * Hears the statistics log's flush requests (the log has written out its pending events) and
 * flushes the other statistics sinks with it.
 */
public class AppLogStatisticsHandler implements AppLog.LogFlushListener {

    @Override
    public void onFlushRequested() {
        StatisticManager.flush();
    }
}

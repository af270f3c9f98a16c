/*
 * Measures how long a tab stays shown and reports that time as a stay-tab event, combined with
 * tab-switch parameters from the given EventParams. A startTime of -1 marks that no timing is
 * running.
 */
package com.ss.android.application.app.mainpage;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;

public class StayTimeTracker {
    private long startTime = -1;
    private final EventParams statisticRecorder;

    public StayTimeTracker(EventParams statisticRecorder) {
        this.statisticRecorder = statisticRecorder;
    }

    public void reportAndRestart() {
        reportStayTime();

        startTiming();
    }

    public void startTiming() {
        // Repeated calls leave an interval that is already running unchanged.
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        }
    }

    public void reportStayTime() {
        if (startTime != -1) {
            long duration = System.currentTimeMillis() - startTime;
            // Cleared before reporting so a second call cannot report the same interval. For
            // example, starting at 1000 and reporting at 4500 sends 3500 ms.
            startTime = -1;
            StatEventLabels.StayTabEvent stat = new StatEventLabels.StayTabEvent();
            stat.mStayTime = duration;
            stat.combineMapV3(EventParams2.fillTabSwitchParams(statisticRecorder, null));
            EventReporter.report(BaseApplication.getInstance(), stat);
        }
    }
}

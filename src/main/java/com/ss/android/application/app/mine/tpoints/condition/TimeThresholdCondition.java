/*
 * Satisfied when the task is a TaskUploadState whose timestamp is strictly greater than the
 * threshold passed to the constructor. Other task types never pass.
 */
package com.ss.android.application.app.mine.tpoints.condition;

import com.ss.android.application.app.mine.tpoints.models.TaskUploadState;

public class TimeThresholdCondition extends TPointTask {
    public static long DEFAULT_THRESHOLD = 20000;
    public static long SHORT_THRESHOLD = 10000;

    /**
     * The only constructor overwrites this initial value, so the threshold in effect is always the
     * caller's argument, for example SHORT_THRESHOLD.
     */
    private long threshold = DEFAULT_THRESHOLD;

    public TimeThresholdCondition(long threshold) {
        this.threshold = threshold;
    }

    @Override
    public boolean isSatisfied() {
        return isBeyondThreshold();
    }

    public boolean isBeyondThreshold() {
        if (!(task instanceof TaskUploadState)) {
            return false;
        }

        return task != null && threshold < ((TaskUploadState)task).timestamp;
    }
}

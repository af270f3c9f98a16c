/*
 * Satisfied only for a TaskUploadState whose previousTimestamp is above 10000 and whose enabled
 * flag is false. Every other task, and a null task, fails.
 */
package com.ss.android.application.app.mine.tpoints.condition;

import com.ss.android.application.app.mine.tpoints.models.TaskUploadState;

public class ProgressCondition extends TPointTask {

    @Override
    public boolean isSatisfied() {
        return task != null && isStalled();
    }

    private boolean isStalled() {
        if (!(task instanceof TaskUploadState)) {
            return false;
        }

        return task != null && ((TaskUploadState)task).previousTimestamp > 10000 && !task.enabled;
    }
}

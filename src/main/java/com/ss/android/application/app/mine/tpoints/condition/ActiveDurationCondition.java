/*
 * Counts a task as satisfied only when it is a TaskCompletion that is both completed and rewarded,
 * and whose endTime is more than 5000 after its startTime.
 */
package com.ss.android.application.app.mine.tpoints.condition;

import com.ss.android.application.app.mine.tpoints.models.TaskCompletion;

public class ActiveDurationCondition extends TPointTask {

    @Override
    public boolean isSatisfied() {
        if (!(task instanceof TaskCompletion)) {
            return false;
        }
        return task != null && ((TaskCompletion) task).completed && ((TaskCompletion) task).rewarded && isDurationExceeded();
    }

    private boolean isDurationExceeded() {
        return task != null && task.endTime > task.startTime
                && (task.endTime - task.startTime > 5000L);
    }
}

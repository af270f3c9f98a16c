package com.ss.android.application.app.mine.tpoints.condition;

import com.ss.android.application.app.mine.tpoints.models.TaskBase;

/**
 * A condition of a T-points task, judged on the record of the task that was last handed to it.
 */
public abstract class TPointTask {
    protected TaskBase task;

    public void setCompletion(TaskBase task) {
        this.task = task;
    }

    public abstract boolean isSatisfied();
}

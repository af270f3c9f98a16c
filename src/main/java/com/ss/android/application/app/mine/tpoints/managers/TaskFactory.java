/*
 * Maps a number to a new TaskAction: 1 gives a TimedTaskAction, 2 a ClaimTaskAction, 3 an
 * IdleTaskAction, and 0 or any other value a TaskRunner.
 */
package com.ss.android.application.app.mine.tpoints.managers;

import com.ss.android.application.app.mine.tpoints.actions.ClaimTaskAction;
import com.ss.android.application.app.mine.tpoints.actions.IdleTaskAction;
import com.ss.android.application.app.mine.tpoints.actions.TaskAction;
import com.ss.android.application.app.mine.tpoints.actions.TaskRunner;
import com.ss.android.application.app.mine.tpoints.actions.TimedTaskAction;

public class TaskFactory {
    private TaskFactory() {
    }

    /**
     * Returns a new factory each time; it holds no state, so any instance behaves the same.
     */
    public static TaskFactory getInstance() {
        return new TaskFactory();
    }

    /**
     * Every call constructs a new action, and each action builds its own TaskManager, so no task
     * state is shared between results.
     */
    public TaskAction createTask(int taskType) {
        switch (taskType) {
            case 0:
                return new TaskRunner();
            case 1:
                return new TimedTaskAction();
            case 2:
                return new ClaimTaskAction();
            case 3:
                return new IdleTaskAction();
            default:
                return new TaskRunner();
        }
    }


}

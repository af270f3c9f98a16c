/*
 * Registers groups of T-point task conditions in its own TaskManager and requests a reward once
 * all of them are satisfied. runAction chooses the group by number and returns this, so a call can
 * chain into claimReward or getTask. The manager is created per runner, so only conditions added
 * through this instance are checked.
 */
package com.ss.android.application.app.mine.tpoints.actions;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.mine.tpoints.TPointApi;
import com.ss.android.application.app.mine.tpoints.managers.TaskManager;
import com.ss.android.application.app.mine.tpoints.condition.TPointTask;
import com.ss.android.application.app.mine.tpoints.condition.TimeThresholdCondition;

import java.util.Collection;

public class TaskRunner implements TaskAction {
    /**
     * The map inside holds whatever runAction added, keyed by the manager's task slots.
     */
    private TaskManager taskManager = TaskManager.getInstance();

    /**
     * Adds conditions to the manager and replaces any already in the same slot. Example: type 1
     * stores a default-threshold timed condition in slot 1 and a progress condition in slot 4. An
     * unknown type acts like type 3.
     */
    public TaskRunner runAction(int type) {
        switch (type) {
            case 0:
                taskManager.addShowoffTask().addInviteFriendsTask();
                break;
            case 1:
                taskManager.addTimedTask(TimeThresholdCondition.DEFAULT_THRESHOLD).addShareContentTask();
                break;
            case 2:
                taskManager.addTimedTask(TimeThresholdCondition.SHORT_THRESHOLD);
                break;
            case 3:
                taskManager.addShowoffTask();
                break;
            case 4:
                taskManager.addReadQaTask().addInviteFriendsTask();
                break;

            default:
                taskManager.addShowoffTask();
                break;
        }
        return this;
    }

    /**
     * Always true, so claimReward depends only on task completion.
     */
    private boolean isEnabled() {
        return true;
    }

    /**
     * Returns false at the first condition whose isSatisfied is false, and true only when every
     * registered one passes.
     */
    private boolean areAllTasksComplete() {
        Collection<TPointTask> tasks = taskManager.getAllTasks();
        for (TPointTask task : tasks) {
            if (!task.isSatisfied()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the reward only when all registered tasks are complete, and shows a granted one.
     */
    public void claimReward(int type) {
        // Both checks must pass. The call goes to the activity that AppCore reports as on top,
        // passing the type and 0L.
        if (areAllTasksComplete() && isEnabled()) {
            TPointApi.showTaskReward(AppCore.getInstance().getTopActivity(),
                    type, 0L);
        }

    }

    /**
     * Returns the condition in that manager slot, or null if runAction never filled it.
     */
    public TPointTask getTask(int type){
       return taskManager.getTask(type);
    }

}

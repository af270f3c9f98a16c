/*
 * Satisfied only when the task is an InviteCount whose count is at least 5. Any other type,
 * including a null task, fails the instanceof check.
 */
package com.ss.android.application.app.mine.tpoints.condition;

import com.ss.android.application.app.mine.tpoints.models.InviteCount;

public class InviteCountCondition extends TPointTask {

    @Override
    public boolean isSatisfied() {
        return isCountReached();
    }

    public boolean isCountReached() {
        if (!(task instanceof InviteCount)) {
            return false;
        }

        return task == null || ((InviteCount) task).count >= 5;
    }
}

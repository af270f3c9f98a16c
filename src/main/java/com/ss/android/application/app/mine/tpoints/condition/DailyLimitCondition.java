/*
 * Lets a task pass unless it is a TaskCounter whose count exceeds a limit taken from the top
 * activity's screen height. Tasks of any other type pass.
 */
package com.ss.android.application.app.mine.tpoints.condition;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.mine.tpoints.models.TaskCounter;
import com.ss.android.application.app.mine.tpoints.util.ScreenUtils;

public class DailyLimitCondition extends TPointTask {

    @Override
    public boolean isSatisfied() {
        return isLimitNotReached();
    }

    private boolean isLimitNotReached() {
        if (!(task instanceof TaskCounter)) {
            return true;
        }
        return task == null || !(((TaskCounter) task).count > getDailyLimit());
    }

    /**
     * For example, a 1920 px display gives 5760. With no top activity, ScreenUtils returns 0, so
     * any count above zero exceeds the limit.
     */
    public double getDailyLimit() {
        // Three screen heights
        return ScreenUtils.getScreenHeight(AppCore.getInstance().getTopActivity()) * 1.5 / 0.5;
    }
}

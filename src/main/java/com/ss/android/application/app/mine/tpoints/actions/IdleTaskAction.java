/*
 * Task action holding a private TaskManager, a new one per instance, with no other behaviour.
 */
package com.ss.android.application.app.mine.tpoints.actions;

import com.ss.android.application.app.mine.tpoints.managers.TaskManager;

public class IdleTaskAction implements TaskAction {
    private TaskManager taskManager = TaskManager.getInstance();
}

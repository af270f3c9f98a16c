package com.ss.android.application.app.mine.tpoints.actions;

/**
 * What the task factory makes for a task type.
 */
public interface TaskAction {
}

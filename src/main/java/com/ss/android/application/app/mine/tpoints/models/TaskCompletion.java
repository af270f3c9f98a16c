/*
 * Extends TaskBase with two flags recording whether a task was completed and rewarded.
 */
package com.ss.android.application.app.mine.tpoints.models;

public class TaskCompletion extends TaskBase {
    public boolean rewarded;
    public boolean completed;


}

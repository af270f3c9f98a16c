/*
 * Extends TaskBase with a single integer count for a counted task.
 */
package com.ss.android.application.app.mine.tpoints.models;

public class TaskCounter extends TaskBase {
    public int count;
}

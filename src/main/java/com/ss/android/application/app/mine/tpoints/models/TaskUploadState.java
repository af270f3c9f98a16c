/*
 * Extends TaskBase with a current and a previous timestamp, both as long values.
 */
package com.ss.android.application.app.mine.tpoints.models;

public class TaskUploadState extends TaskBase {
    public long timestamp;
    public long previousTimestamp;
}

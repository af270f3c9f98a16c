package com.ss.android.application.app.mine.tpoints.models;

/**
 * Task record holding the number of friends invited.
 */
public class InviteCount extends TaskBase {
    public int count;
}

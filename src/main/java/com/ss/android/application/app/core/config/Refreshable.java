package com.ss.android.application.app.core.config;

/**
 * A contract with a single no-argument refresh method for objects that can be told to reload.
 */
public interface Refreshable {
    public void refresh();
}

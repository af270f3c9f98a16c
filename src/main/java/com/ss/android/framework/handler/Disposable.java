package com.ss.android.framework.handler;

/**
 * Something that holds a registration or resource until it is disposed.
 */
public interface Disposable {
    void dispose();
}

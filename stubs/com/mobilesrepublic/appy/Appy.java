// Stand-in for the Appy SDK, which no registry serves: init keeps the callback and starts nothing.
package com.mobilesrepublic.appy;

public class Appy {
    private static final Appy INSTANCE = new Appy();

    private AppyCallback mCallback;

    public static Appy getInstance() {
        return INSTANCE;
    }

    public synchronized void init(AppyCallback callback) {
        mCallback = callback;
    }

    public synchronized boolean isInitialized() {
        return mCallback != null;
    }
}

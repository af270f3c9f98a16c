// Stand-in for the Twitter Kit, which no registry serves: nobody is ever signed in and nothing reaches Twitter.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T mActiveSession;

    public synchronized T getActiveSession() {
        return mActiveSession;
    }

    public synchronized void setActiveSession(T session) {
        mActiveSession = session;
    }

    public synchronized void clearActiveSession() {
        mActiveSession = null;
    }
}

// Stand-in for the Firebase job dispatcher, which no registry serves: its only driver needs Play services, which are never present here.
package com.firebase.jobdispatcher;

public interface Driver {
    int schedule(Job job);

    int cancel(String tag);

    int cancelAll();

    boolean isAvailable();
}

// Stand-in for the Firebase job dispatcher, which no registry serves: its only driver needs Play services, which are never present here.
package com.firebase.jobdispatcher;

public final class Constraint {
    public static final int ON_UNMETERED_NETWORK = 1;
    public static final int ON_ANY_NETWORK = 1 << 1;
    public static final int DEVICE_CHARGING = 1 << 2;
    public static final int DEVICE_IDLE = 1 << 3;

    private Constraint() {
    }
}

// Stand-in for the Firebase job dispatcher, which no registry serves: its only driver needs Play services, which are never present here.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int SCHEDULE_RESULT_UNKNOWN_ERROR = 1;
    public static final int SCHEDULE_RESULT_NO_DRIVER_AVAILABLE = 2;
    public static final int SCHEDULE_RESULT_UNSUPPORTED_TRIGGER = 3;
    public static final int SCHEDULE_RESULT_BAD_SERVICE = 4;

    public static final int CANCEL_RESULT_SUCCESS = 0;
    public static final int CANCEL_RESULT_UNKNOWN_ERROR = 1;
    public static final int CANCEL_RESULT_NO_DRIVER_AVAILABLE = 2;

    private final Driver mDriver;

    public FirebaseJobDispatcher(Driver driver) {
        mDriver = driver;
    }

    /**
     * The library hands its builder the driver's validator, which checks the job on build; this
     * builder gets none.
     */
    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        if (!mDriver.isAvailable()) {
            return SCHEDULE_RESULT_NO_DRIVER_AVAILABLE;
        }
        return mDriver.schedule(job);
    }

    public int cancel(String tag) {
        if (!mDriver.isAvailable()) {
            return CANCEL_RESULT_NO_DRIVER_AVAILABLE;
        }
        return mDriver.cancel(tag);
    }

    public int cancelAll() {
        if (!mDriver.isAvailable()) {
            return CANCEL_RESULT_NO_DRIVER_AVAILABLE;
        }
        return mDriver.cancelAll();
    }
}

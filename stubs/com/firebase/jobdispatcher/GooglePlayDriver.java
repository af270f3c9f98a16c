// Stand-in for the Firebase job dispatcher, which no registry serves: its only driver needs Play services, which are never present here.
package com.firebase.jobdispatcher;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/** Hands jobs to Play services; as they are never present here, it is never available. */
public final class GooglePlayDriver implements Driver {
    private final Context mContext;

    public GooglePlayDriver(Context context) {
        mContext = context;
    }

    @Override
    public boolean isAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS;
    }

    @Override
    public int schedule(Job job) {
        return isAvailable() ? FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR : FirebaseJobDispatcher.SCHEDULE_RESULT_NO_DRIVER_AVAILABLE;
    }

    @Override
    public int cancel(String tag) {
        return isAvailable() ? FirebaseJobDispatcher.CANCEL_RESULT_UNKNOWN_ERROR : FirebaseJobDispatcher.CANCEL_RESULT_NO_DRIVER_AVAILABLE;
    }

    @Override
    public int cancelAll() {
        return isAvailable() ? FirebaseJobDispatcher.CANCEL_RESULT_UNKNOWN_ERROR : FirebaseJobDispatcher.CANCEL_RESULT_NO_DRIVER_AVAILABLE;
    }
}

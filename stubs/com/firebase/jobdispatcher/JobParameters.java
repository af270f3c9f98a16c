// Stand-in for the Firebase job dispatcher, which no registry serves: its only driver needs Play services, which are never present here.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    String getService();

    String getTag();

    JobTrigger getTrigger();

    int getLifetime();

    boolean isRecurring();

    int[] getConstraints();

    Bundle getExtras();

    boolean shouldReplaceCurrent();
}

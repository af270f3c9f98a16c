package com.ss.android.message;

import android.content.Context;
import android.content.Intent;

/**
 * Told by the push service about its context, the intents it receives and its events.
 */
public interface NotificationHandler {
    void onContext(Context context);

    void onIntent(Intent intent);

    void onEvent();
}

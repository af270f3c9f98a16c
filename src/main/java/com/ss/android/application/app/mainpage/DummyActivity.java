package com.ss.android.application.app.mainpage;

import android.app.Activity;
import android.os.Bundle;

/**
 * An empty activity that finishes at once; used to bring the task forward without showing a
 * page. It never counts as making the app active.
 */
public class DummyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

/*
 * Shows VideoChooserFragment, passing it a copy of all launch extras as its arguments, and hands
 * permission results to PermissionManager.
 */
package com.ss.android.media.image;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ss.android.framework.permission.PermissionManager;
import com.ss.android.media.R;

/**
 * Hosts VideoChooserFragment, which gets the launch extras (e.g. "media_chooser_config") as its
 * arguments and answers the caller with the chosen video.
 */
public class VideoChooserActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mediamaker_base_layout);
        // After recreation the fragment manager restores the existing fragment, so adding one
        // again would stack a second chooser.
        if (savedInstanceState == null) {
            VideoChooserFragment fragment = new VideoChooserFragment();
            // Copies the extras into a new Bundle so the fragment does not share the intent's
            // bundle; the fragment gets an empty bundle when there are no extras.
            Bundle args = getIntent() != null && getIntent().getExtras() != null
                    ? new Bundle(getIntent().getExtras()) : new Bundle();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mediamaker_base_layout, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets PermissionManager act on the outcome of requests made for this activity.
        PermissionManager.getInstance().handleResult(this, permissions, grantResults);
    }
}

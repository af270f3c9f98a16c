/*
 * Slide-back activity, titled with the notifications label, that hosts a
 * NotificationSettingFragment in fragment_container.
 */
package com.ss.android.application.app.mine.notifications;

import android.os.Bundle;

import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.media.R;

/**
 * notification settings page
 */
public class NotificationSettingActivity extends AbsSlideBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.bottom_tab_me_notifications);

        // Only on first creation: after recreation the fragment manager restores the fragment
        // itself, and adding another would create a duplicate.
        if (savedInstanceState == null) {
            NotificationSettingFragment fragment = new NotificationSettingFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commitAllowingStateLoss();
        }
    }
}

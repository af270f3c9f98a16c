/*
 * Slide-back activity that hosts a NotificationFragment and hands it the launching intent's extras
 * as arguments. On a first creation, it checks whether it was opened from a notification that
 * carries message_open_url. If so, it posts a task on the window's decor view that routes that url
 * through SchemeRouter one second later, with a copy of the extras. Exceptions from reading the
 * intent or routing are sent to CrashReporter and not thrown. When this activity is the task root,
 * pressing back also starts the app's launch intent with quick_launch set.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.media.R;
import com.ss.android.utils.app.AppUtils;

import java.util.concurrent.TimeUnit;

public class NotificationActivity extends AbsSlideBackActivity {
    /**
     * Converting milliseconds to milliseconds leaves the value at 1000, so the delay is one
     * second.
     */
    public static final long POST_DELAY_MILLIS = TimeUnit.MILLISECONDS.toMillis(1000L);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationFragment fragment = new NotificationFragment();
        if (this.getIntent() != null) {
            fragment.setArguments(this.getIntent().getExtras());
        }

        // commitAllowingStateLoss lets the swap go through even after the activity state has been
        // saved.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
        this.initViews();
        this.setTitle(this.getString(com.ss.android.ad.R.string.bottom_tab_me_notifications));
        // A restored activity skips this, so the url is not opened again after recreation.
        if (savedInstanceState == null) {
            this.openNotificationUrl();
        }
    }

    private void openNotificationUrl() {
        final Intent intent = this.getIntent();
        if (intent != null) {
            try {
                // Only intents flagged from_notification are routed; an empty or missing url does
                // nothing.
                if (intent.getBooleanExtra("from_notification", false)) {
                    final String url = intent.getStringExtra("message_open_url");
                    if (!TextUtils.isEmpty(url)) {
                        // Opens the notification's url after a short delay
                        this.getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Bundle extras = new Bundle(intent.getExtras());
                                    SchemeRouter.getInstance().openUriWithExtras(NotificationActivity.this, url, extras, NotificationActivity.this.getEventParamHelper());
                                }
                                catch(Exception e) {
                                    CrashReporter.logException(e);
                                }
                            }
                        }, NotificationActivity.POST_DELAY_MILLIS);
                    }

                    return;
                }

                return;
            }
            catch(Exception e) {
                CrashReporter.logException(e);
                return;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return com.ss.android.article.pagenewark.R.layout.notification_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = null;
        // Only when this activity is the root of its task does back also start the app.
        if (this.isTaskRoot()) {
            intent = AppUtils.getLaunchIntent(this, "com.ss.android.article.topbuzzvideo.general");
        }

        // getLaunchIntent may return null, in which case nothing is started.
        if (intent != null) {
            intent.putExtra("quick_launch", true);
            this.startActivity(intent);
        }
    }
}

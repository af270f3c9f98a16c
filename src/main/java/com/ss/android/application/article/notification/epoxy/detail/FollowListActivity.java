/*
 * Hosts a FollowListFragment in a slide-back activity. It passes the launching intent's extras to
 * the fragment as its arguments, swaps the fragment into the layout's container and sets the
 * follow-list title.
 */
package com.ss.android.application.article.notification.epoxy.detail;

import android.os.Bundle;

import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.media.R;

/**
 * Show the list of users which performed same action.
 */
public class FollowListActivity extends AbsSlideBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final FollowListFragment fragment = new FollowListFragment();
        if (getIntent() != null) {
            fragment.setArguments(getIntent().getExtras());
        }

        // Because replace is used, a fragment restored into fragment_container after recreation
        // gives way to this fresh one. commitAllowingStateLoss lets the commit go through even if
        // state has already been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
        initViews();

        setTitle(com.ss.android.ad.R.string.notification_follow_list_title);
    }

    /**
     * This layout has to contain the fragment_container view that onCreate's transaction targets.
     */
    @Override
    protected int getLayoutId() {
        return com.ss.android.article.pagenewark.R.layout.notification_activity;
    }
}

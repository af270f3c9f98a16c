/*
 * Shows the follow tab fragment inside a slide-back activity and passes it an isFromMeTab flag of
 * true. The base initViews runs first, and then the fragment is attached and shown, with state
 * loss allowed on commit.
 */
package com.ss.android.application.article.subscribe;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ss.android.application.app.mainpage.FollowTabFragment;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;

/**
 * Hosts a {@link FollowTabFragment}.
 */
public class FollowActivity extends AbsSlideBackActivity {
    private FollowTabFragment followFragment;

    @Override
    protected void initViews() {
        //make sure we initViews firstly.
        super.initViews();
        showFollowFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.follow_activity;
    }

    private void showFollowFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment is created and put into the container only on the first call. Later calls
        // just show the existing instance.
        if (followFragment == null) {
            followFragment = new FollowTabFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromMeTab", true);
            followFragment.setArguments(bundle);
            ft.replace(R.id.follow_fragment, followFragment);
        }
        ft.show(followFragment);
        ft.commitAllowingStateLoss();
    }
}

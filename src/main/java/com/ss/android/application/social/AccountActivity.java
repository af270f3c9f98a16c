/*
 * Slide-back screen that hosts the account fragment supplied by AppCore and adds a title-bar
 * button that asks the fragment to refresh account info. When the fragment signals a refresh, the
 * screen records a result code. When it is the task root, Back finishes it and then starts a
 * launch intent for a fixed package name, if one is returned.
 */
package com.ss.android.application.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ss.android.ad.R;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.utils.app.AppUtils;

public class AccountActivity extends AbsSlideBackActivity
        implements AccountFragment.RefreshListener {

    AccountFragment fragment;

    @Override
    protected void initViews() {
        super.initViews();
        titleText.setText(R.string.ss_edit_profile_title);
        titleMoreView.setImageDrawable(IconDrawables.buildIcon(getApplicationContext(),
                com.ss.android.media.R.string.if_pcomment_addcomme, com.ss.android.media.R.color.black, 16));
        titleMoreView.setVisibility(View.VISIBLE);
        // The instance from AppCore is cast to AccountFragment. It gets an empty arguments bundle
        // and is added under the tag account_fragment.
        fragment =  (AccountFragment)AppCore.getInstance().getAccountFragment();
        fragment.setListener(this);
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(com.ss.android.media.R.id.fragment_container, fragment, "account_fragment");
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved.
        transaction.commitAllowingStateLoss();
        titleMoreView.setOnClickListener(new DebouncedClickListener(200L) {
            @Override
            public void onSingleClick(View v) {
                fragment.refreshAccountInfo();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (!isFinishing()) {
            Intent intent = null;
            // The intent stays null unless this is the task root, and the start is skipped
            // whenever it is null.
            if (isTaskRoot()) {
                intent = AppUtils.getLaunchIntent(this, "com.ss.android.article.topbuzzvideo.general");
            }
            finish();
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void refresh() {
        // Sets result code 112 on each refresh callback. It reaches a caller only if this activity
        // was started for a result.
        setResult(112);
    }
}

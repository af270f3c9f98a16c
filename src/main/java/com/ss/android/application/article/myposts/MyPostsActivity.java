/*
 * Hosts the user's posts screen inside a slide-back activity: initViews reads the "detail_source"
 * extra from the launching intent, sets up the header, then creates a MyPostsFragment carrying
 * that value in its arguments and shows it in the my_posts_article container. Back handling
 * finishes the activity and, when it was the root of its task, starts the app's launch intent so
 * the user lands back in the app.
 */
package com.ss.android.application.article.myposts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ss.android.application.social.StatusListener;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.utils.app.AppUtils;

public class MyPostsActivity extends AbsSlideBackActivity implements StatusListener {

    private MyPostsFragment postsFragment = null;

    private String detailSource;

    @Override
    public Fragment getDefaultFragment() {
        return getPostsFragment();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // readIntent must run before setupViews, because showPostsFragment copies detailSource
        // into the fragment's arguments; in the other order the fragment would get null.
        readIntent();
        setupViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_posts_activity;
    }

    private void setupViews() {
        setupHeader();
        showPostsFragment();
    }

    private void setupHeader() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
        titleText.setText(com.ss.android.ad.R.string.title_my_dashboard);
        rightText.setVisibility(View.GONE);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            detailSource = intent.getStringExtra("detail_source");
        }
    }

    private void showPostsFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The fragment is created and placed with replace only once; later calls just show the
        // existing instance, so repeated calls never stack a second copy.
        if (postsFragment == null) {
            postsFragment = new MyPostsFragment();

            Bundle bundle = new Bundle();
            bundle.putString("detail_source", detailSource);
            postsFragment.setArguments(bundle);

            transaction.replace(R.id.my_posts_article, postsFragment);
        }
        transaction.show(postsFragment);
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved, at the cost of the change possibly being lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onStatus(boolean statusIsOn, int status) {
    }

    @Override
    public void onBackPressed() {
        if (this.isFinishing()) {
            return;
        }
        Intent intent = null;
        // The launch intent is built before finish(), while isTaskRoot() still reflects this
        // activity's place in the task.
        if (isTaskRoot()) {
            intent = AppUtils.getLaunchIntent(this, "com.ss.android.article.topbuzzvideo.general");
        }
        finish();
        if (intent != null) {
            this.startActivity(intent);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Returns null until showPostsFragment has run, and getDefaultFragment passes that same value
     * through.
     */
    public MyPostsFragment getPostsFragment() {
        return postsFragment;
    }
}

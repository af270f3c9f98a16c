/*
 * Hosts the topic page: its layout provides a container, and when views are set up a
 * ShortVideoTopicFragment is placed in it, receiving the launching intent's extras as its
 * arguments.
 */
package com.ss.android.application.article.detail.newdetail.livevideo.topic;

import android.support.v4.app.FragmentTransaction;

import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;

public class ShortVideoTopicDetailActivity extends AbsSlideBackActivity {
    private ShortVideoTopicFragment topicFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.short_video_topic_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();
        showTopicFragment();
    }

    private void showTopicFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment is created and put in the container only on the first call. A repeat call
        // just shows the instance it already has. Without intent extras the fragment gets no
        // arguments.
        if (topicFragment == null) {
            topicFragment = new ShortVideoTopicFragment();
            if(getIntent() != null && getIntent().getExtras() != null) {
                topicFragment.setArguments(getIntent().getExtras());
            }
            ft.replace(R.id.short_video_topic_fragment, topicFragment);
        }
        ft.show(topicFragment);

        // commitAllowingStateLoss lets the transaction go through even if the activity's state has
        // already been saved.
        ft.commitAllowingStateLoss();
    }
}

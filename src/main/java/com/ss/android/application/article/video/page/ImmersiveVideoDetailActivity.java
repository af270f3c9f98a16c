/*
 * Shows one video detail page. onCreate copies the launch extras, adds the launching view's
 * on-screen bounds when they are present, and places a VideoDetailFragment2 in the container.
 * Comment-detail results are turned into an activity result for that fragment. The status bar is
 * kept out of fullscreen on resume and after each configuration change.
 */
package com.ss.android.application.article.video.page;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.ss.android.application.app.mainpage.ContainerProvider;
import com.ss.android.application.article.detail.newdetail.commentdetail.CommentDetailFragment;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.BaseActivity;
import com.ss.android.uilib.util.StatusBarUtils;

public class ImmersiveVideoDetailActivity extends BaseActivity implements ContainerProvider, CommentDetailFragment.CommentDetailListener {

    private ViewGroup containerView;
    private VideoDetailFragment2 videoFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_immersive_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        delegate.setStatusBarColorRes(R.color.status_bar_color_s3);
        containerView = findViewById(com.ss.android.media.R.id.fragment_container);

        Bundle args = new Bundle();
        // A fresh Bundle lets the bounds reach the fragment without changing the Intent's own
        // extras.
        args.putAll(getIntent().getExtras());

        Rect sourceBounds = getIntent().getSourceBounds();
        // Only bounds with positive width and height are passed. When they are present, the
        // default window transition is turned off.
        if (sourceBounds != null && sourceBounds.width() > 0 && sourceBounds.height() > 0) {
            args.putParcelable("video_rect_in_screen", sourceBounds);
            overridePendingTransition(0, 0);
        }

        // If a fragment is already in the container, the activity finishes instead of adding
        // another one, and videoFragment stays null.
        if (getSupportFragmentManager().findFragmentById(com.ss.android.media.R.id.fragment_container) == null) {
            videoFragment = VideoDetailFragment2.newInstance(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(com.ss.android.media.R.id.fragment_container, videoFragment)
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .commitAllowingStateLoss();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtils.setFullscreen(this, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Applied again after every configuration change as well as on resume.
        StatusBarUtils.setFullscreen(this, false);
    }

    @Override
    public ViewGroup getContainerView() {
        return containerView;
    }

    @Override
    public Fragment getDefaultFragment() {
        return videoFragment;
    }

    @Override
    public void onCommentDetailResult(CommentDetailFragment.CommentDetailResult result) {
        if (result != null && videoFragment != null) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("ext_comments", result.updatedComments);
            intent.putParcelableArrayListExtra("ext_comments_deleted", result.deletedComments);
            // Delivered through onActivityResult with request code 255 and RESULT_OK, carrying
            // updated comments under "ext_comments" and deleted ones under "ext_comments_deleted".
            // Nothing is sent when the result or the fragment is null.
            videoFragment.onActivityResult(255, Activity.RESULT_OK, intent);
        }
    }
}

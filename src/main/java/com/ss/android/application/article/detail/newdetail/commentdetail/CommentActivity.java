package com.ss.android.application.article.detail.newdetail.commentdetail;

import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.framework.page.slideback.AbsSlideBackActivity;

/**
 * Shows the comments of an article of a feed list on a page of their own. The intent extras
 * (list_type, category, show_keyboard ...) are the arguments of the CommentListFragment it holds.
 */
public class CommentActivity extends AbsSlideBackActivity {
    private FrameLayout container;

    @Override
    protected View createContentView() {
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        return container;
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (getSupportFragmentManager().findFragmentById(container.getId()) == null) {
            CommentListFragment fragment = CommentListFragment.newInstance();
            fragment.setArguments(getIntent() != null && getIntent().getExtras() != null
                    ? getIntent().getExtras() : new android.os.Bundle());
            getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commitAllowingStateLoss();
        }
    }
}

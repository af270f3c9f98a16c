/*
 * Shows the subscribe sources of one category, or the followed sources when no category id is
 * given. initViews wires the back and add buttons, picks the title from the intent, decides
 * whether the add button is visible, and hands the category id to a new source fragment. Tapping
 * the add button calls the fragment's openSubscribeCategories.
 */
package com.ss.android.application.article.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.uilib.util.ViewUtils;

public class SubscribeSourceListActivity extends AbsSlideBackActivity {
    /////////////////////////////////////////////////////////////////////// 成员变量 ////////////////////////////////////////////////////////////////////

    private long categoryId = -1;
    /**
     * Assigned at the end of initViews. The add listener checks it for null before using it.
     */
    private SubscribeSourceFragment sourceFragment;

    /////////////////////////////////////////////////////////////////////// 生命周期方法 ////////////////////////////////////////////////////////////////////

    @Override
    protected int getLayoutId() {
        return R.layout.subscribe_source_list_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();
        ImageView backView = (ImageView) findViewById(R.id.subscribe_sources_back);
        TextView titleView = (TextView) findViewById(R.id.subscribe_sources_title);
        ImageView addView = (ImageView) findViewById(R.id.subscribe_sources_add);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscribeSourceListActivity.this.onBackPressed();

            }
        });
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sourceFragment != null) {
                    sourceFragment.openSubscribeCategories();
                }
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves -1, which selects the followed list.
            categoryId = intent.getLongExtra("category_id", -1);
            String categoryName = intent.getStringExtra("category_name");
            // Any negative id counts as the followed list and always gets the following title,
            // ignoring category_name.
            boolean isFollowing = categoryId < 0;
            if (isFollowing) {
                categoryName = getResources().getString(com.ss.android.ad.R.string.subscribe_following);
            } else if (TextUtils.isEmpty(categoryName)) {
                // A real category with no name falls back to the generic source list title.
                categoryName = getResources().getString(com.ss.android.ad.R.string.subscribe_source_list_title);
            }
            if (!TextUtils.isEmpty(categoryName)) {
                titleView.setText(categoryName);
            }
        }

        // The add button shows only for ids of zero or less, such as -1 for the followed list, and
        // only when the explore follow entry is not hidden. Any positive category id hides it.
        // With a null intent the id stays -1.
        boolean showAddBtn = categoryId <= 0 && !DisplaySettings.getInstance().hideExploreFollowEntry.get();
        ViewUtils.setVisibility(addView, showAddBtn ? View.VISIBLE : View.GONE);

        sourceFragment = new SubscribeSourceFragment();
        Bundle bundle = new Bundle();
        // The fragment receives the id even when it is -1.
        bundle.putLong("flag_subscription_category_id", categoryId);
        sourceFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.subscribe_sources_fragment_container, sourceFragment).commitAllowingStateLoss();
    }

}

/*
 * Hosts a subscribe list fragment and, depending on the configured search style, a search icon
 * whose debounced clicks call the fragment's openSearch. initViews builds the fragment, passes on
 * the from_intent extra only when it is true, and swaps the fragment into the container. On
 * finish, when this activity is the task root, a launch intent for a fixed package is started with
 * a quick_launch extra.
 */
package com.ss.android.application.article.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.AppUtils;

public class SubscribeCategoryListActivity extends AbsSlideBackActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.subscribe_category_list_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();

        final SubscribeListFragment listFragment = new SubscribeListFragment();
        // Arguments are set only when the extra is true. Otherwise the fragment gets no arguments
        // bundle at all.
        if (getIntent().getBooleanExtra("from_intent", false)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("from_intent", true);
            listFragment.setArguments(bundle);
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.subscribe_category_fragment_container, listFragment)
                .commitAllowingStateLoss();

        ImageView searchView = (ImageView) findViewById(R.id.subscribe_search);

        // Only a style of exactly "none" hides the icon. Any other value, including null, shows it
        // and wires up the click.
        if ("none".equals(AppCore.getInstance().getSubscribeSearchStyle())) {
            ViewUtils.setVisibility(searchView, View.GONE);
        } else {

            ViewUtils.setVisibility(searchView, View.VISIBLE);
            searchView.setImageDrawable(IconDrawables.searchIcon(this));
            searchView.setOnClickListener(new DebouncedClickListener(350L) {
                @Override
                public void onSingleClick(View v) {
                    listFragment.openSearch();
                }
            });
        }
    }

    @Override
    public void finish() {
        Intent intent = null;
        // Only a task-root activity looks up the launch intent. If none is found, finish behaves
        // as usual.
        if (isTaskRoot()) {
            intent = AppUtils.getLaunchIntent(this, "com.ss.android.article.topbuzzvideo.general");
        }
        if (intent != null) {
            super.finish();
            intent.putExtra("quick_launch", true);
            startActivity(intent);
        } else {
            super.finish();
        }
    }
}

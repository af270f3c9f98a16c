/*
 * Hosts the immersive video list. start() packs the list settings into Intent extras and launches
 * the activity for a result. onCreate() then adds the list fragment with those extras plus the
 * shared event parameters. Back presses go to that fragment first. Every finish reports RESULT_OK,
 * so the caller's onActivityResult runs on each way out.
 */
package com.ss.android.application.article.video.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.ss.android.application.article.article.CellRef;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.tracker.FacebookTracker;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.uilib.util.StatusBarUtils;

public class ImmersiveVideoActivity extends AbsSlideBackActivity {

    ImmersiveVideoListFragment listFragment = null;
    private ViewGroup fullscreenLayout;

    /**
     * Only logExtra is read from cellRef, so cellRef must not be null. The result returns to the
     * given fragment under requestCode.
     */
    public static void start(Fragment from, CellRef cellRef, int listType, String category, String categoryConfigCategory, boolean abKey,
                             String detailSource, int requestCode, boolean sourceIsComment) {
        Intent intent = new Intent(from.getContext(), ImmersiveVideoActivity.class);
        intent.putExtra("video_continue", abKey);
        intent.putExtra("list_type", listType);
        intent.putExtra("category_name", category);
        intent.putExtra("category_config_mark", categoryConfigCategory);
        intent.putExtra("log_extra", cellRef.logExtra);
        intent.putExtra("detail_source", detailSource);
        intent.putExtra("view_comments", sourceIsComment);

        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor(getResources().getColor(R.color.status_bar_color_s3));

        // Set before initFragment so that attachToBundle copies this value into the fragment's
        // arguments.
        eventParamHelper.putString("double_click_position", "immersive_list_page");

        initFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_list_activity;
    }

    protected void initFragment() {
        Bundle arguments = getIntent().getExtras();

        // When the container already holds a fragment, the activity closes instead of adding a
        // second list. fullscreenLayout is only looked up in the adding branch and stays null
        // otherwise.
        if (getSupportFragmentManager().findFragmentById(com.ss.android.media.R.id.fragment_container) == null) {
            listFragment = ImmersiveVideoListFragment.newInstance();

            eventParamHelper.attachToBundle(arguments);
            listFragment.setArguments(arguments);
            fullscreenLayout = findViewById(R.id.fullscreen_layout);

            // commitAllowingStateLoss lets the add go through even after the activity's state has
            // been saved.
            getSupportFragmentManager().beginTransaction()
                    .add(com.ss.android.media.R.id.fragment_container, listFragment)
                    .commitAllowingStateLoss();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        // The same result is used for every finish, including the one from initFragment and the
        // one from back presses.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FacebookTracker.getInstance().trackPage("Immersive Page");
        StatusBarUtils.setFullscreen(this, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public ViewGroup getFullscreenLayout() {
        return fullscreenLayout;
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance at the key. A missing fragment or a false return
        // closes the activity.
        if (listFragment == null || !listFragment.handleBackPressed()) { finish(); }
    }

    @Override
    public Fragment getDefaultFragment() {
        return listFragment;
    }
}

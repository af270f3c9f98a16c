/*
 * Hosts the T point income web page in a BrowserFragment2, with a header action that opens
 * IncomeDetailActivity. The page URL carries the installed-app flags, the task switch from
 * TPointPrefs and the common API parameters, and the fragment gets reloadOrStop on every resume.
 * The activity registers with EventBus in initViews and closes itself when a FinishEvent arrives
 * on the main thread, unregistering in onDestroy.
 */
package com.ss.android.application.app.mine.tpoints.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ss.android.ad.R;
import com.ss.android.application.app.browser.BrowserFragment2;
import com.ss.android.application.app.core.ApiPaths;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.mine.tpoints.models.TPointPrefs;
import com.ss.android.application.app.mine.tpoints.util.InstalledAppsParams;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.utils.debug.DebugUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IncomeActivity extends AbsSlideBackActivity {

    private BrowserFragment2 webFragment;

    /**
     * Posting an instance of this empty event on the default EventBus finishes every registered
     * IncomeActivity.
     */
    public static class FinishEvent {
    }

    @Override
    protected int getLayoutId() {
        return com.ss.android.article.pagenewark.R.layout.tpoint_income_detail;
    }


    @Override
    protected void initViews() {
        super.initViews();

        if (AppCore.getInstance().isLocalTestBuild()) {
            DebugUtils.setEnabled(true);
        }

        titleText.setText(R.string.income);
        rightText.setText(R.string.income_detail);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(new DebouncedClickListener(350L) {
            @Override
            public void onSingleClick(View v) {
                // Opens the tabbed income detail screen on top of this one.
                Intent intent = new Intent(IncomeActivity.this, IncomeDetailActivity.class);
                IncomeActivity.this.startActivity(intent);
            }
        });

        webFragment = new BrowserFragment2();
        Bundle args = new Bundle();
        args.putString("bundle_url", buildPageUrl());
        webFragment.setArguments(args);
        // commitAllowingStateLoss lets the transaction proceed even after state was saved, at the
        // cost of possibly losing this fragment change on restore.
        getSupportFragmentManager().beginTransaction().replace(com.ss.android.article.pagenewark.R.id.web_fragment, webFragment)
                .commitAllowingStateLoss();

        // Registration happens only here, so FinishEvent is received only after initViews has run.
        EventBus.getDefault().register(IncomeActivity.this);
        loadData();
    }

    public void loadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, including the first, so returning from IncomeDetailActivity
        // refreshes the page.
        refreshWebFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checking isRegistered first keeps onDestroy correct even when initViews never registered
        // this activity.
        if (EventBus.getDefault().isRegistered(IncomeActivity.this)) {
            EventBus.getDefault().unregister(IncomeActivity.this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFinishSelf(FinishEvent event) {
        finish();
    }

    private String buildPageUrl() {
        boolean enabledTPointTask = TPointPrefs.getInstance().isEnableTask();
        StringBuilder urlbuilder = new StringBuilder();
        // The installed-apps query already begins with "?", so the task flag joins with "&". The
        // result looks like "...?line_installed=1&whatsapp_installed=0&tpoint_task=1" before the
        // common parameters are appended.
        urlbuilder.append(ApiPaths.TPOINTS_INCOME_PAGE)
                .append(InstalledAppsParams.buildQuery(this))
                .append("&tpoint_task=")
                .append(enabledTPointTask ? "1" : "0");
        String baseQuery = urlbuilder.toString();
        return BaseApiClient.appendCommonParams(baseQuery);
    }

    private void refreshWebFragment() {
        if (null != webFragment) {
            webFragment.reloadOrStop();
        }
    }
}

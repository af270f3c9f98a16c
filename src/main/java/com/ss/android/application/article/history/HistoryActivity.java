/*
 * Hosts the reading-history list and its title bar, with a back action and an edit/cancel toggle.
 * During view setup it reads the entry source from the launching intent, sets up the title bar,
 * and then attaches one HistoryListFragment. The isEditing flag and the right-hand label are kept
 * in step by setEditMode and updateEditState. The fragment reports whether it has items through
 * updateEditState, and the activity pushes edit mode down to the fragment.
 */
package com.ss.android.application.article.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.social.StatusListener;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.helper.PageHelper;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.utils.app.AppUtils;

public class HistoryActivity extends AbsSlideBackActivity implements StatusListener {
    private String enterBy;
    private String detailSource;
    private boolean isEditing = false;
    protected PageHelper pageHelper;

    @Override
    protected void initViews() {
        super.initViews();
        // parseEnterBy must run before initData, because showHistoryFragment copies enterBy into
        // the fragment arguments; swapping them would pass null instead of the fallback value.
        parseEnterBy();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.history_activity;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pageHelper is only created in initData, so it is still null if the activity is destroyed
        // before its views were set up.
        if (pageHelper != null)
            pageHelper.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {

    }

    private void parseEnterBy() {
        enterBy = getIntent().getStringExtra("enterby");
        // A missing extra is replaced by a fixed placeholder, so the fragment never receives a
        // null enterby.
        if (enterBy == null) {
            enterBy = "unKnown";
        }
        initTitleBar();
    }

    private void initTitleBar() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                onBackClicked();
            }
        });
        titleText.setText(com.ss.android.ad.R.string.title_history);
        rightText.setText(com.ss.android.ad.R.string.favorite_btn_edit);
        rightText.setVisibility(View.VISIBLE);
        // Clicks go through a DebouncedClickListener with a 350 ms window, and each accepted click
        // flips the current edit mode.
        rightText.setOnClickListener(new DebouncedClickListener(350) {

            @Override
            public void onSingleClick(View view) {
                setEditMode(!isEditing);
                if (historyFragment != null) {
                }
            }
        });
        // Starts disabled with the edit label; the button is enabled once the fragment reports
        // items through updateEditState.
        updateEditState(false, false);
    }

    public void setEditMode(final boolean editMode) {
        isEditing = editMode;
        if (isEditing) {
            rightText.setText(com.ss.android.ad.R.string.favorite_btn_cancel);
        } else {
            rightText.setText(com.ss.android.ad.R.string.favorite_btn_edit);
        }
        // The mode reaches the fragment only while it is visible, but the delete bar is shown or
        // hidden 200 ms later in both cases.
        if (historyFragment != null) {
            if (!historyFragment.isHidden()) {
                historyFragment.setEditMode(editMode);
            }
            rightText.postDelayed(new Runnable() {

                @Override
                public void run() {
                    historyFragment.showBottomBar(editMode);
                }
            }, 200);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            detailSource = intent.getStringExtra("detail_source");
        }
        pageHelper = new PageHelper();
        showHistoryFragment();
    }

    /**
     * Created once by showHistoryFragment and never cleared, so it is null only until initData
     * runs.
     */
    private HistoryListFragment historyFragment = null;

    /**
     * The first call creates the fragment with enterby and detail_source arguments and replaces
     * the container's content with it; later calls only show it again.
     */
    private void showHistoryFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (historyFragment == null) {
            historyFragment = new HistoryListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("enterby", enterBy);
            bundle.putString("detail_source", detailSource);
            historyFragment.setArguments(bundle);
            transaction.replace(R.id.history_article, historyFragment);

        }
        transaction.show(historyFragment);
        // The commit is allowed even after the activity's state has been saved, rather than
        // throwing.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The fragment passes whether the list has items. An empty list or checkingState true resets
     * the label and the flag; the button is enabled only while items exist. Example: (false,
     * false) resets and disables, while (true, false) keeps edit mode and enables.
     */
    public void updateEditState(boolean hasItem, boolean checkingState) {
        if (!hasItem || checkingState) {
            rightText.setText(com.ss.android.ad.R.string.favorite_btn_edit);
            isEditing = false;
        }
        rightText.setEnabled(hasItem);
    }

    @Override
    public void onBackPressed() {
        if (!isFinishing()) {
            Intent launchIntent = null;
            // isTaskRoot is checked before finish. When this screen is the task's root, the app's
            // launch intent is started after finishing, so the task does not end empty.
            if (isTaskRoot()) {
                launchIntent = AppUtils.getLaunchIntent(this, "com.ss.android.article.topbuzzvideo.general");
            }
            finish();
            if (launchIntent != null) {
                startActivity(launchIntent);
            }
        }
    }

    private boolean needsReload = false;

    @Override
    public void onStatus(boolean dataLoaded, int errorMessage) {
        // Status reports that arrive before the view exists are dropped.
        if (!isViewCreated()) {
            return;
        }
        if (dataLoaded) {
            if (needsReload) {
                this.needsReload = false;
            }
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
}

/*
 * Hosts one favorites-list fragment in a slide-back page whose header has a back button and a
 * right text that toggles edit mode. initViews wires the header first and then reads
 * "detail_source" from the launching intent and passes it to the fragment, which is created once
 * and then reused. The edit state lives in editMode and is mirrored in the right text label and in
 * the fragment, and the fragment reports back through updateEditState. While the page is visible,
 * the activity is registered with a shared status notifier.
 */
package com.ss.android.application.article.favor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.social.StatusListener;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.utils.app.AppUtils;

public class FavoriteActivity extends AbsSlideBackActivity implements StatusListener {
    /**
     * Whether the list is being edited. The header's right text flips it, and updateEditState
     * resets it to false when the list is empty or refreshed.
     */
    private boolean editMode = false;

    /**
     * Created lazily by the first showFragment call and kept for the activity's life, so later
     * calls only show it again.
     */
    private FavoriteArticleFragment fragment = null;
    protected com.ss.android.framework.helper.PageHelper helper;
    private boolean pendingRefresh = false;
    private String source;

    @Override
    protected void initViews() {
        // The header is wired before initData, and that wiring also disables the edit button until
        // the fragment reports that it has articles.
        super.initViews();
        setupViews();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.favorite_activity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for status callbacks and resumes the shared notifier while the page is in the
        // foreground.
        AppCore.getInstance().statusNotifier.addListener(this);
        AppCore.getInstance().statusNotifier.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppCore.getInstance().statusNotifier.addListener(this);
        AppCore.getInstance().statusNotifier.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            helper.release();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A re-launch reuses this instance, so the list is shown or notified instead of the
        // activity being rebuilt.
        if (intent != null) {
            showFavorites();
        }
    }

    private void setupViews() {
        initHeader();
    }

    private void initHeader() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });

        titleText.setText(com.ss.android.ad.R.string.title_favorite);

        rightText.setText(com.ss.android.ad.R.string.favorite_btn_edit);
        rightText.setVisibility(View.VISIBLE);
        // Debounced so that a rapid double tap does not toggle edit mode on and straight back off.
        rightText.setOnClickListener(new DebouncedClickListener(350) {
            @Override
            public void onSingleClick(View v) {
                setEditMode(!editMode);
                if (fragment != null) {
                    ArticleEvents.UnfavoriteEdit event = new ArticleEvents.UnfavoriteEdit();
                    // The event takes the fragment's tracking context, so it is only reported once
                    // a fragment exists.
                    event.combineEvent(fragment.getEventHelper());
                    EventReporter.report(FavoriteActivity.this, event);
                }
            }
        });

        // Starts on the Edit label with the button disabled.
        updateEditState(false, false);
    }

    /**
     * The label always follows the new mode, but the list only follows it while the fragment is
     * visible. The bottom bar is toggled 200 ms later through the right text's queue, even when
     * the fragment is hidden.
     */
    public void setEditMode(final boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            rightText.setText(com.ss.android.ad.R.string.favorite_btn_cancel);
        } else {
            rightText.setText(com.ss.android.ad.R.string.favorite_btn_edit);
        }
        if (fragment != null) {
            if (!fragment.isHidden()) {
                fragment.setEditMode(editMode);
            }
            rightText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.setBottomBarVisible(editMode);
                }
            }, 200);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            source = intent.getStringExtra("detail_source");
        }
        helper = new com.ss.android.framework.helper.PageHelper();
        showFragment();
    }

    private void showFavorites() {
        if (fragment == null) {
            updateEditState(false, false);
            showFragment();
        } else {
            // An existing fragment is notified instead of being replaced, so it keeps its state.
            fragment.notifyActivity(true);
        }
    }

    private void showFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment == null) {
            fragment = new FavoriteArticleFragment();
            Bundle args = new Bundle();
            args.putString("detail_source", source);
            fragment.setArguments(args);
            // replace clears the container only on first creation; on later calls the transaction
            // just re-shows the kept fragment.
            transaction.replace(R.id.favorite_article, fragment);
        }
        transaction.show(fragment);
        // Allowing state loss lets this run from onNewIntent after state has been saved, at the
        // cost that the transaction may not survive a restore.
        transaction.commitAllowingStateLoss();
    }


    /**
     * Passing hasArticles false or refresh true forces the Edit label and leaves edit mode. For
     * example, (true, false) keeps the current mode and only enables the button, while (false,
     * false) also disables it. The fragment's own edit mode is not changed here.
     */
    public void updateEditState(boolean hasArticles, boolean refresh) {
        if (!hasArticles || refresh) {
            rightText.setText(com.ss.android.ad.R.string.favorite_btn_edit);
            editMode = false;
        }
        rightText.setEnabled(hasArticles);
    }

    @Override
    public void onBackPressed() {

        if (isFinishing()) {
            return;
        }
        Intent intent = null;
        // When this is the only activity in its task, a home intent is built so that backing out
        // opens the main screen instead of leaving the app.
        if (isTaskRoot()) {
            intent = AppUtils.buildHomeIntent(this, "com.ss.android.article.topbuzzvideo.general");
        }
        finish();
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onStatus(boolean success, int statusCode) {
        if (isPageResumed() && success && pendingRefresh) {
            pendingRefresh = false;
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 110 go to the fragment while it exists; all other results get
        // the default handling.
        if (requestCode == 110 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

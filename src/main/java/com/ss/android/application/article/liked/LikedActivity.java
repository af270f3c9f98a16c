/*
 * Hosts one liked-articles fragment in a slide-back screen and drives its edit mode from the title
 * bar's right-hand button. initViews first reads the "enterby" extra and binds the title bar. It
 * then reads "detail_source" and shows the fragment, passing both values as its arguments. The
 * editing flag is toggled by the right button, pushed to the fragment by setEditing, and cleared
 * by setEditEnabled. The app-wide status monitor gets this screen as its listener on both resume
 * and pause.
 */
package com.ss.android.application.article.liked;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.social.StatusListener;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.helper.PageHelper;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.utils.app.AppUtils;

public class LikedActivity extends AbsSlideBackActivity implements StatusListener {
  private String enterBy;
  private String detailSource;
  /**
   * True while the right button reads "cancel"; setEditEnabled clears it when disabling or
   * forcing.
   */
  private boolean editing = false;
  protected PageHelper likedHelper;

  private LikedArticleFragment likedFragment = null;
  private boolean needsRefresh = false;

  @Override
  protected void initViews() {
    super.initViews();
    // Order matters: enterBy must be set here before initDetailState copies it into the fragment's
    // arguments.
    readIntentExtras();
    initDetailState();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.liked_activity;
  }

  @Override
  protected void onResume() {
    super.onResume();
    AppCore.getInstance().statusMonitor.setListener(this);
    AppCore.getInstance().statusMonitor.resume();
  }

  @Override
  public void onPause() {
    super.onPause();
    AppCore.getInstance().statusMonitor.setListener(this);
    AppCore.getInstance().statusMonitor.pause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (likedHelper != null) {
      likedHelper.release();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    if (intent != null) {
      ensureFragment();
    }
  }

  private void readIntentExtras() {
    enterBy = getIntent().getStringExtra("enterby");
    if (enterBy == null) {
      // Missing extra falls back to "unKnown", so the fragment argument is never null.
      enterBy = "unKnown";
    }
    bindViews();
  }

  private void bindViews() {
    backButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onBackClicked();
          }
        });
    titleText.setText(com.ss.android.ad.R.string.title_likes);
    rightText.setText(com.ss.android.ad.R.string.favorite_btn_edit);
    rightText.setVisibility(View.VISIBLE);
    rightText.setOnClickListener(
        new DebouncedClickListener(350L) {
          @Override
          public void onSingleClick(View v) {
            setEditing(!editing);
            if (likedFragment != null) {}
          }
        });
    // The button starts disabled, so edit mode cannot be toggled until something calls
    // setEditEnabled with true.
    setEditEnabled(false, false);
  }

  public void setEditing(final boolean _editing) {
    editing = _editing;
    if (editing) {
      rightText.setText(com.ss.android.ad.R.string.favorite_btn_cancel);
    } else {
      rightText.setText(com.ss.android.ad.R.string.favorite_btn_edit);
    }
    if (likedFragment != null) {
      // Only a visible fragment switches edit mode, but the delete-visibility change below is
      // posted even when the fragment is hidden.
      if (!likedFragment.isHidden()) {
        likedFragment.setEditMode(editing);
      }

      // Delete visibility follows 200 ms after the mode switch and uses the value captured at call
      // time; two quick toggles post two runnables that run in order, so the last toggle wins.
      rightText.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              likedFragment.setDeleteVisible(_editing);
            }
          },
          200L);
    }
  }

  private void initDetailState() {
    Intent intent = getIntent();
    if (intent != null) {
      detailSource = intent.getStringExtra("detail_source");
    }

    likedHelper = new PageHelper();
    showLikedFragment();
  }

  private void ensureFragment() {
    // A fragment is rebuilt only when none exists; an existing one keeps the arguments it was
    // first created with.
    if (likedFragment == null) {
      setEditEnabled(false, false);
      showLikedFragment();
    }
  }

  private void showLikedFragment() {
    final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // The replace happens only on first creation; later calls just show the existing fragment.
    if (likedFragment == null) {
      likedFragment = new LikedArticleFragment();
      final Bundle bundle = new Bundle();
      bundle.putString("enterby", enterBy);
      bundle.putString("detail_source", detailSource);
      likedFragment.setArguments(bundle);
      transaction.replace(R.id.liked_article, likedFragment);
    }
    transaction.show(likedFragment);
    // Allowing state loss lets the commit go through even after the activity has saved its state.
    transaction.commitAllowingStateLoss();
  }

  public void setEditEnabled(final boolean enabled, final boolean force) {
    // Disabling or forcing resets both the label and the flag. For example, (true, false) while
    // editing re-enables the button but keeps the "cancel" label and editing true.
    if (!enabled || force) {
      rightText.setText(com.ss.android.ad.R.string.favorite_btn_edit);
      editing = false;
    }

    rightText.setEnabled(enabled);
  }

  @Override
  public void onBackPressed() {
    if (!isFinishing()) {
      Intent intent = null;
      // When this is the only activity left, relaunch the main screen after finishing
      if (isTaskRoot()) {
        intent =
            AppUtils.getLaunchIntent(
                this,
                "com.ss.android.article.topbuzzvideo.general");
      }
      finish();
      // The launch intent is started only after finish, and only when this was the task root.
      if (intent != null) startActivity(intent);
    }
  }

  @Override
  public void onStatus(boolean sync, int syncStatus) {
    if (isViewCreated()) {
      if (sync && needsRefresh) {
        needsRefresh = false;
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

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results for request code 110 go straight to the fragment while it exists; every other result
    // falls back to default handling.
    if (requestCode == 110 && likedFragment != null) {
      likedFragment.onActivityResult(requestCode, resultCode, data);
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
}

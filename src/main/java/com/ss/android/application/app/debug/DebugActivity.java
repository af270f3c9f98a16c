/*
 * Hosts the debug screen in a slide-back activity: each creation puts a fresh DebugFragment into
 * the fragment container, committing even if state was already saved, then sets up the views and
 * the "Debug" title.
 */
package com.ss.android.application.app.debug;

import android.os.Bundle;

import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.media.R;

/**
 * Debug Activity.
 */
public class DebugActivity extends AbsSlideBackActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DebugFragment debugFragment = new DebugFragment();

    getSupportFragmentManager().beginTransaction()
        .replace(R.id.fragment_container, debugFragment).commitAllowingStateLoss();

    this.initViews();
    this.setTitle("Debug");
  }

  @Override protected int getLayoutId() {
    return com.ss.android.article.pagenewark.R.layout.debug_activity;
  }
}

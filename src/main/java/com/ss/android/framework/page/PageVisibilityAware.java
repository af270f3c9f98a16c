package com.ss.android.framework.page;

import android.content.Intent;

/**
 * In PageFragment, isResumed2 stays true from onResume until onStop.
 */
public interface PageVisibilityAware {

  boolean isResumed2();

  boolean isViewCreated();

  void startActivityForResult(Intent intent, int requestCode);
}

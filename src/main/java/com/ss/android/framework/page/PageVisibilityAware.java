package com.ss.android.framework.page;

import android.content.Intent;

/**
 * In PageFragment, isPageResumed stays true from onResume until onStop.
 */
public interface PageVisibilityAware {

  boolean isPageResumed();

  boolean isViewCreated();

  void startActivityForResult(Intent intent, int requestCode);
}

/*
 * Declares a callback for an activity being shown or hidden, and exposes one static instance of it
 * through getListener.
 */
package com.ss.android.framework.page;

import android.app.Activity;

public class ActivityListenerHolder {
  public static interface ActivityListener {

    public void onActivityShown(Activity activity);
    public void onActivityHidden(Activity activity);

  }

  private static ActivityListener listener = null;

  public static ActivityListener getListener() {
    return listener;
  }
}

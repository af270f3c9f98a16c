/*
 * Declares a Listener with onShow and onHide hooks for guide visibility.
 */
package com.ss.android.application.app.guide;

public interface GuideCallback {
  public interface Listener {

    void onShow();

    void onHide();
  }
}

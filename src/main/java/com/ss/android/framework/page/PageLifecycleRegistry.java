/*
 * Lets callers add and remove PageLifecycle listeners on a page.
 */
package com.ss.android.framework.page;

public interface PageLifecycleRegistry {

  void addLifecycleListener(PageLifecycle listener);
  void removeLifecycleListener(PageLifecycle listener);

}

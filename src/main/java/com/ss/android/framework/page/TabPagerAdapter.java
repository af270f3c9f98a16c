/*
 * Pager adapter that keeps each page as a fragment tagged by container id and item id.
 * instantiateItem and destroyItem queue attach, add and detach steps on one shared transaction,
 * and finishUpdate commits it and runs it at once. setPrimaryItem moves menu visibility and the
 * user-visible hint to the current page. Detached fragments stay in the FragmentManager, so
 * returning to a page reattaches the same instance instead of calling createFragment.
 */
package com.ss.android.framework.page;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;

public abstract class TabPagerAdapter extends PagerAdapter {
  /**
   * Opened by the first instantiateItem or destroyItem of an update pass and set back to null
   * after commit, so each pass is batched into one transaction.
   */
  protected FragmentTransaction transaction = null;
  protected final FragmentManager fragmentManager;
  private Fragment primaryFragment = null;

  public TabPagerAdapter(FragmentManager fm, Activity activity) {
    this.fragmentManager = fm;
    this.activity = activity;
  }

  @Override
  public void startUpdate(ViewGroup container) { }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    if (transaction == null) {
      transaction = fragmentManager.beginTransaction();
    }
    long itemId = getItemId(position);
    String tag = makeFragmentTag(container.getId(), position);
    Fragment fragment = fragmentManager.findFragmentByTag(tag);
    if (fragment != null) {
      transaction.attach(fragment);
    }
    else {
      fragment = createFragment(position);
      transaction.add(container.getId(), fragment, tag);
    }
    // Pages other than the current one start hidden, so only the primary fragment shows menu items
    // or reports itself as visible.
    if (fragment != this.primaryFragment) {
      fragment.setMenuVisibility(false);
      fragment.setUserVisibleHint(false);
    }
    return fragment;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    if (transaction == null) {
      transaction = fragmentManager.beginTransaction();
    }
    transaction.detach((Fragment) object);
  }

  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    Fragment fragment = (Fragment) object;
    if (fragment != primaryFragment) {
      if (primaryFragment != null) {
        primaryFragment.setMenuVisibility(false);
        primaryFragment.setUserVisibleHint(false);
      }
      if (fragment != null) {
        fragment.setMenuVisibility(true);
        fragment.setUserVisibleHint(true);
      }
      primaryFragment = fragment;
    }
  }

  private Activity activity;

  @Override
  public void finishUpdate(ViewGroup container) {
    try {
      // Skips the commit while the activity is finishing or null; the transaction then stays open
      // and is reused in the next pass. Any exception is reported to Crashlytics instead of
      // thrown.
      if (transaction != null && activity != null && !activity.isFinishing()) {
        transaction.commitAllowingStateLoss();
        transaction = null;
        fragmentManager.executePendingTransactions();
      }
    } catch (Exception e) {
      Crashlytics.logException(e);
    }
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return ((Fragment) object).getView() == view;
  }

  /**
   * No adapter state is saved; fragments are found again by their tags.
   */
  @Override
  public Parcelable saveState() {
    return null;
  }

  @Override
  public void restoreState(Parcelable state, ClassLoader loader) { }

  public long getItemId(int position) {
    return position;
  }

  /**
   * 返回 Fragment 的 tag，默认实现返回： android:switcher:container id:item id
   */
  protected String makeFragmentTag(int viewId, int position) {
    // Container id 7 and position 2 give "android:switcher:7:2" with the default getItemId.
    return "android:switcher:" + viewId + ":" + getItemIdString(position);
  }

  protected String getItemIdString(int position) { return String.valueOf(getItemId(position)); }

  public abstract Fragment createFragment(int position);
}

/*
 * Base fragment for pages that carries event-tracking params, forwards lifecycle callbacks to
 * registered PageLifecycle listeners, and tracks resumed, view-created and destroyed flags. On a
 * fresh start it copies the parent fragment's or host activity's params into its arguments, then
 * builds its own EventParams from the arguments plus any saved state. Rx subscriptions last until
 * onDestroyView, while listeners and retained objects last until onDestroy. A KeyCodeEvent
 * received on the main thread sets a flag that returnToPreviousTask uses, with taskId and
 * targetUri, to choose where to go back.
 */
package com.ss.android.framework.page;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.framework.locale.LocaleSettingController;
import com.ss.android.framework.permission.PermissionManager;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.collection.ListenerList;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class PageFragment extends Fragment
        implements PageVisibilityAware, PageLifecycleRegistry {

  /**
   * Set by subclasses; when false, returnToPreviousTask starts nothing and returns false.
   */
  protected boolean shouldReturnToTask;

  private List<Object> retainedObjects;

  @Override
  public void addLifecycleListener(PageLifecycle listener) {
    lifecycleListeners.add(listener);
  }

  @Override
  public void removeLifecycleListener(PageLifecycle listener) {
    lifecycleListeners.remove(listener);
  }

  /**
   * Cleared in onDestroyView, so subscriptions added here last only as long as the view; a view
   * created again (a pager's page attached again) adds its own.
   */
  protected rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
  protected boolean resumed, viewCreated, destroyed;
  protected EventParams eventParamHelper;
  /**
   * Entries may be null, and each dispatch loop skips them. The list is emptied in onDestroy, so
   * no listener outlives the first onDestroy.
   */
  private ListenerList<PageLifecycle> lifecycleListeners = new ListenerList<>();

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs only on a fresh start whose arguments hold no params yet; on a restore, the saved state
    // already carries what onSaveInstanceState wrote.
    if (savedInstanceState == null && !EventParams.hasParamsInFragment(this)) {
      Fragment parent = getParentFragment();
      if (parent != null) {
        // nested inside another fragment: take over the parent's params
        if (parent instanceof PageFragment) {
          ((PageFragment) parent).eventParamHelper.attachToBundle(getArguments());
        } else if (parent instanceof ContainerFragment) {
          ((ContainerFragment) parent).pageStatistics.attachToBundle(getArguments());
        }
      } else if (getActivity() != null) {
        // otherwise take over the hosting activity's params
        FragmentActivity activity = getActivity();
        if (activity instanceof AbsActivity) {
          ((AbsActivity) activity).eventParamHelper.attachToBundle(getArguments());
        }
      }
    }
    // Reads params from the arguments and the saved state, so it must come after the copying
    // above.
    eventParamHelper = new EventParams(getArguments(), savedInstanceState, getClass());
    // When no is_fullscreen value exists, stores 0 so the param is present from here on.
    Object fullscreen = eventParamHelper.getParam("is_fullscreen", 2);
    if (null == fullscreen) {
      eventParamHelper.putInt("is_fullscreen", 0);
    }
    this.resumed = false;
    this.viewCreated = false;
    this.destroyed = false;
    if (!lifecycleListeners.isEmpty()) {
      for (PageLifecycle lifecycleListener : lifecycleListeners) {
        if (null != lifecycleListener) {
          lifecycleListener.onCreate();
        }
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.viewCreated = true;
  }

  private static final String WORKAROUND_FOR_BUG_19917_KEY
          = "WORKAROUND_FOR_BUG_19917_KEY";

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The marker key goes in first, then saveToBundle adds the params so onCreate can rebuild them
    // from savedInstanceState.
    if (outState != null) {
      outState.putBoolean(WORKAROUND_FOR_BUG_19917_KEY, true);
    }
    if (eventParamHelper != null) {
      eventParamHelper.saveToBundle(outState);
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Set before listeners run so they see isPageResumed() as true. It is cleared in onStop, not
    // onPause, so it stays true while paused.
    this.resumed = true;
    if (!lifecycleListeners.isEmpty()) {
      for (PageLifecycle lifecycleListener : lifecycleListeners) {
        if (null != lifecycleListener) {
          lifecycleListener.onResume();
        }
      }
    }

    if(getContext() != null) {
      LocaleSettingController.applyLocale(getContext());
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    if (!lifecycleListeners.isEmpty()) {
      for (PageLifecycle lifecycleListener : lifecycleListeners) {
        if (null != lifecycleListener) {
          lifecycleListener.onStart();
        }
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (!lifecycleListeners.isEmpty()) {
      for (PageLifecycle lifecycleListener : lifecycleListeners) {
        if (null != lifecycleListener) {
          lifecycleListener.onPause();
        }
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    this.resumed = false;
    if (!lifecycleListeners.isEmpty()) {
      for (PageLifecycle lifecycleListener : lifecycleListeners) {
        if (null != lifecycleListener) {
          lifecycleListener.onStop();
        }
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // With viewCreated false, PageVisibility treats the page as not visible while only its view is
    // gone.
    this.viewCreated = false;
    if (this.subscriptions != null) {
      subscriptions.clear();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    this.viewCreated = false;
    this.destroyed = true;
    if (!lifecycleListeners.isEmpty()) {
      for (PageLifecycle lifecycleListener : lifecycleListeners) {
        if (null != lifecycleListener) {
          lifecycleListener.onDestroy();
        }
      }
      // Cleared after the dispatch, so each listener gets onDestroy once and no reference to it
      // stays behind.
      lifecycleListeners.clear();
    }
    if (BaseApplication.getRefWatcher() != null) {
      BaseApplication.getRefWatcher().watch(this);
    }
    if (retainedObjects != null) {
      retainedObjects.clear();
    }
  }

  /**
   * force overwrites an existing enter_from; without it the first value wins, so ("a", false) then
   * ("b", false) leaves "a". Before onCreate, eventParamHelper is null and nothing happens.
   */
  public void setEnterFrom(String enterFrom, boolean force) {
    if (eventParamHelper != null
            && (force || !eventParamHelper.hasParam("enter_from"))) {
      eventParamHelper.putString("enter_from", enterFrom);
    }
  }

  /**
   * Copies this page's params into the intent's extras and creates an Intent when given null;
   * before onCreate the intent comes back without params.
   */
  public Intent attachEventParams(Intent intent) {
    if (intent == null) {
      intent = new Intent();
    }
    if (eventParamHelper != null) {
      intent.putExtras(eventParamHelper.attachToBundle((Bundle) null));
    }
    return intent;
  }

  @Override
  public boolean isPageResumed() {
    return resumed;
  }

  @Override
  public boolean isViewCreated() {
    return viewCreated;
  }

  public boolean isDestroyed() {
    return destroyed;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    PermissionManager permissionManager = PermissionManager.getInstance();
    permissionManager.handleResult(getActivity(), permissions, grantResults);
  }

  public EventParams getEventParamHelper() {
    return eventParamHelper;
  }

  /**
   * Returns its argument so it can wrap an expression; null is returned as is and not stored.
   * Duplicates are stored twice, and each releaseObject call removes one occurrence.
   */
  public <T> T retainObject(T obj) {
    if (obj != null) {
      if (retainedObjects == null) {
        retainedObjects = new ArrayList<>();
      }
      retainedObjects.add(obj);
    }
    return obj;
  }

  public <T> void releaseObject(T obj) {
    if (obj != null && retainedObjects != null) {
      retainedObjects.remove(obj);
    }
  }

  public static class KeyCodeEvent {
    boolean pressed = true;
  }

  /**
   * sourceType 0 together with keyCodeHandled marks a key-triggered return; taskId and targetUri
   * name the task and URI to go back to.
   */
  protected int sourceType = 1;
  protected int taskId = -1;
  protected String targetUri = null;
  protected boolean keyCodeHandled = false;

  /**
   * Returns true only when it finished the activity and started another one. For a task root that
   * is not key-triggered, it starts the launch intent AppUtils returns for a fixed package name.
   * For a key-triggered return with a positive taskId and a non-empty targetUri, it goes back only
   * when the previous recent task has that id.
   */
  protected boolean returnToPreviousTask() {
    if (getContext() == null) {
      return false;
    }
    boolean result = false;
    if (shouldReturnToTask) {
      boolean fromKeyCode = sourceType == 0 && keyCodeHandled;

      Intent correctUpperActivityIntent = null;
      if (getActivity().isTaskRoot() && !fromKeyCode) {
        correctUpperActivityIntent = AppUtils.getLaunchIntent(getContext(),
                "com.ss.android.article.topbuzzvideo.general");
      }

      if (correctUpperActivityIntent != null) {
        getActivity().finish();
        startActivity(correctUpperActivityIntent);
        result = true;
      } else if (fromKeyCode
              && taskId > 0 && !StringUtils.isEmpty(targetUri)) {
        try {
          // Asks for at most two recent tasks; index 0 is taken as the current task and index 1 as
          // the one before it.
          List<ActivityManager.RecentTaskInfo> list = AppUtils.getRecentTasks((ActivityManager)
                          getContext().getSystemService(Context.ACTIVITY_SERVICE),
                  2, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
          ActivityManager.RecentTaskInfo previousTaskInfo =
                  (list != null && list.size() > 1) ? list.get(1) : null;
          // only go back when the previous task is the one that opened this page
          if (previousTaskInfo != null && previousTaskInfo.id == taskId) {
            getActivity().finish();

            // Parsed as an intent: URI. Any exception here or above is swallowed and result stays
            // false, though the activity has already been finished by then.
            Intent intent = Intent.parseUri(targetUri, Intent.URI_INTENT_SCHEME);
            startActivity(intent);
            result = true;
          }
        } catch (Exception e) {
        }
      }
    }
    keyCodeHandled = false;
    return result;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onKeyCodeEvent(KeyCodeEvent event) {
    if (null != event) {
      keyCodeHandled = event.pressed;
    }
  }

  /**
   * Returns later minus earlier, or 0 when either value is not positive or later is smaller;
   * (1500, 1000) gives 500 and (1000, 1500) gives 0.
   */
  public long positiveDifference(long later, long earlier) {
    if (later <= 0 || earlier <= 0 || later < earlier) {
      return 0;
    }
    return later - earlier;
  }
}

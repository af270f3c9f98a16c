/*
 * Keeps statistics parameters, page state flags and lifecycle listeners in step with the dialog
 * fragment lifecycle. On first creation, onCreate seeds the arguments with event parameters from a
 * parent page or the hosting AbsActivity, then builds pageStatistics, which onSaveInstanceState
 * writes back out. The start, resume, pause, stop and destroy callbacks each notify every non-null
 * registered PageLifecycle listener. isActive and isViewCreated back the PageVisibilityAware
 * queries.
 */
package com.ss.android.framework.page;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.framework.config.InitCallbackHolder;
import com.ss.android.framework.permission.PermissionManager;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.utils.kit.collection.ListenerList;

public abstract class BaseDialogFragment extends DialogFragment implements PageVisibilityAware, PageLifecycleRegistry {
    protected EventParams pageStatistics;

    protected boolean isActive; // true between onStart and onStop
    protected boolean isViewCreated; // true while the view exists
    protected boolean isDestroyed; // true once onDestroy has run

    /**
     * Cleared in onDestroyView; CompositeSubscription.clear unsubscribes what it holds but leaves
     * it usable, so a recreated view can add new subscriptions.
     */
    protected rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    /**
     * Filled through addLifecycleListener; onDestroy notifies and then clears it, so no listener
     * carries over past destruction.
     */
    private ListenerList<PageLifecycle> listeners = new ListenerList<>();

    @Override
    public void addLifecycleListener(PageLifecycle listener) {
        listeners.add(listener);
    }

    @Override
    public void removeLifecycleListener(PageLifecycle listener) {
        listeners.remove(listener);
    }

    /**
     * Runs the global init listener from InitCallbackHolder, if one is set, with the attaching
     * context before any other fragment setup.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        InitCallbackHolder.InitListener initListener = InitCallbackHolder.getInitListener();
        if (initListener != null) {
            initListener.onInit(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parameters are inherited only on first creation and only when the arguments carry none
        // yet; on restore they come from savedInstanceState instead. A parent fragment takes
        // precedence over the activity, and a parent of any other type contributes nothing.
        if (savedInstanceState == null && !EventParams.hasParamsInFragment(this)) {
            Fragment parent = this.getParentFragment();
            if (parent != null) {
                if (parent instanceof BaseDialogFragment) {
                    ((BaseDialogFragment) parent).pageStatistics.attachToBundle(getArguments());
                } else if (parent instanceof PageFragment) {
                    ((PageFragment) parent).eventParamHelper.attachToBundle(getArguments());
                }
            } else if (getActivity() != null) {
                FragmentActivity activity = getActivity();
                if (activity instanceof AbsActivity) {
                    ((AbsActivity) activity).eventParamHelper.attachToBundle(getArguments());
                }
            }
        }
        pageStatistics = new EventParams(getArguments(), savedInstanceState, getClass());
        isActive = false;
        isViewCreated = false;
        isDestroyed = false;
        if (!listeners.isEmpty()) {
            for (PageLifecycle listener : listeners) {
                if (listener != null) {
                    listener.onCreate();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
        // Saved so that the EventParams built in onCreate after a restore sees the same
        // parameters.
        if (pageStatistics != null) {
            pageStatistics.saveToBundle(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        if (!listeners.isEmpty()) {
            for (PageLifecycle listener : listeners) {
                if (listener != null) {
                    listener.onResume();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
        if (!listeners.isEmpty()) {
            for (PageLifecycle listener : listeners) {
                if (listener != null) {
                    listener.onStart();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!listeners.isEmpty()) {
            for (PageLifecycle listener : listeners) {
                if (listener != null) {
                    listener.onPause();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
        if (!listeners.isEmpty()) {
            for (PageLifecycle listener : listeners) {
                if (listener != null) {
                    listener.onStop();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onViewCreated and onDestroyView set this flag but notify no listeners.
        isViewCreated = false;
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isViewCreated = false;
        isDestroyed = true;
        if (!listeners.isEmpty()) {
            for (PageLifecycle listener : listeners) {
                if (listener != null) {
                    listener.onDestroy();
                }
            }
            listeners.clear();
        }
        // Called only after the listeners have been notified and cleared.
        BaseApplication.getInstance().onPageDestroyed(this);
    }

    /**
     * isActive is set in both onStart and onResume and cleared only in onStop, so this also
     * returns true while the fragment is paused.
     */
    @Override
    public boolean isPageResumed() {
        return isActive;
    }

    @Override
    public boolean isViewCreated() {
        return isViewCreated;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the default handling, forwards the result with the host activity to
        // PermissionManager.
        PermissionManager.getInstance().handleResult(getActivity(), permissions, grantResults);
    }

}

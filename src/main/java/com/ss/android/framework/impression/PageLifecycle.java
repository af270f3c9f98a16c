/*
 * Fans page lifecycle steps out to registered listeners in the order they were registered. Each
 * step loops over a copy of the list, so a listener may register or unregister while a step is
 * being dispatched. onDestroy also empties the list, so a page that is created again needs its
 * listeners registered again.
 */
package com.ss.android.framework.impression;

import java.util.ArrayList;
import java.util.List;

/**
 * A page lifecycle listener that relays every step to the listeners registered with it (such as
 * the adapters whose impressions it tracks).
 */
public class PageLifecycle implements com.ss.android.framework.page.PageLifecycle {
    private final List<com.ss.android.framework.page.PageLifecycle> listeners = new ArrayList<>();

    public void register(com.ss.android.framework.page.PageLifecycle listener) {
        // Null and duplicate listeners are ignored, so a listener registered twice is still called
        // once per step and a single unregister removes it.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(com.ss.android.framework.page.PageLifecycle listener) {
        listeners.remove(listener);
    }

    @Override
    public void onCreate() {
        // Iterating a copy means a listener that unregisters itself here cannot cause a
        // ConcurrentModificationException.
        for (com.ss.android.framework.page.PageLifecycle listener : new ArrayList<>(listeners)) {
            listener.onCreate();
        }
    }

    @Override
    public void onStart() {
        for (com.ss.android.framework.page.PageLifecycle listener : new ArrayList<>(listeners)) {
            listener.onStart();
        }
    }

    @Override
    public void onResume() {
        for (com.ss.android.framework.page.PageLifecycle listener : new ArrayList<>(listeners)) {
            listener.onResume();
        }
    }

    @Override
    public void onPause() {
        for (com.ss.android.framework.page.PageLifecycle listener : new ArrayList<>(listeners)) {
            listener.onPause();
        }
    }

    @Override
    public void onStop() {
        for (com.ss.android.framework.page.PageLifecycle listener : new ArrayList<>(listeners)) {
            listener.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (com.ss.android.framework.page.PageLifecycle listener : new ArrayList<>(listeners)) {
            listener.onDestroy();
        }
        listeners.clear();
    }
}

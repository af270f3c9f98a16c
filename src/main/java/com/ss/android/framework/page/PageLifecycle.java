package com.ss.android.framework.page;

/**
 * Lifecycle steps of a page (activity, fragment or dialog fragment), relayed to the listeners
 * registered with its PageLifecycleRegistry. Every step does nothing unless a listener overrides it.
 */
public interface PageLifecycle {
    default void onCreate() {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    /** Does nothing on every step; listeners override the steps they need. */
    class Adapter implements PageLifecycle {
        @Override
        public void onCreate() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy() {
        }
    }
}

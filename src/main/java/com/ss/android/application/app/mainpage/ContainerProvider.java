package com.ss.android.application.app.mainpage;

import android.view.ViewGroup;

/**
 * Provides a container view.
 */
public interface ContainerProvider {
    ViewGroup getContainerView();
}

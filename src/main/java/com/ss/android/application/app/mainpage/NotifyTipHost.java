package com.ss.android.application.app.mainpage;

/**
 * An activity that decides whether a feed may show its notification tip now.
 */
public interface NotifyTipHost {
    boolean canShowNotify();
}

package com.ss.android.application.app.mainpage;

/**
 * An activity that gives the view group the feed's videos play in.
 */
public interface VideoContainerHost extends ContainerProvider {
}

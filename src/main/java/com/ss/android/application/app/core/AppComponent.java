/*
 * Declares the Dagger injector for the application class and the builder type that
 * DaggerAppComponent extends.
 */
package com.ss.android.application.app.core;

import com.ss.android.framework.page.AbsApplication;

import dagger.android.AndroidInjector;

public interface AppComponent extends AndroidInjector<AbsApplication> {

    abstract class AppComponentBuilder extends AndroidInjector.Builder<AbsApplication> {
    }
}

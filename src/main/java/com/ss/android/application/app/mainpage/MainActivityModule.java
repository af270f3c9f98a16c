/*
 * Declares the Dagger Android injector subcomponent and its builder for BottomTabMainActivity.
 */
package com.ss.android.application.app.mainpage;

import dagger.android.AndroidInjector;

public abstract class MainActivityModule {

    public interface MainActivitySubcomponent extends AndroidInjector<BottomTabMainActivity> {
        abstract class MainActivitySubcomponentBuilder extends AndroidInjector.Builder<BottomTabMainActivity> {

        }
    }

}

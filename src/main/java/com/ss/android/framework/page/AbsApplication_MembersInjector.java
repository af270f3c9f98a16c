/*
 * Injects the six per-component DispatchingAndroidInjector instances that DaggerApplication needs
 * into an AbsApplication. The constructor, or create, stores one Provider per component type.
 * injectMembers later asks each provider for its value and hands it to DaggerApplication's own
 * injector methods, so values are resolved at injection time rather than at construction time.
 */
package com.ss.android.framework.page;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import dagger.MembersInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class AbsApplication_MembersInjector implements MembersInjector<AbsApplication> {
  private final Provider<DispatchingAndroidInjector<Activity>> activityInjector;

  private final Provider<DispatchingAndroidInjector<BroadcastReceiver>>
      broadcastReceiverInjector;

  private final Provider<DispatchingAndroidInjector<Fragment>> fragmentInjector;

  private final Provider<DispatchingAndroidInjector<Service>> serviceInjector;

  private final Provider<DispatchingAndroidInjector<ContentProvider>> contentProviderInjector;

  private final Provider<DispatchingAndroidInjector<android.support.v4.app.Fragment>>
      supportFragmentInjector;

  /**
   * Each provider is asserted non-null; these checks run only when Java assertions are enabled,
   * and otherwise a null is stored and the NullPointerException surfaces from get() in
   * injectMembers.
   */
  public AbsApplication_MembersInjector(
      Provider<DispatchingAndroidInjector<Activity>> activityInjector,
      Provider<DispatchingAndroidInjector<BroadcastReceiver>> broadcastReceiverInjector,
      Provider<DispatchingAndroidInjector<Fragment>> fragmentInjector,
      Provider<DispatchingAndroidInjector<Service>> serviceInjector,
      Provider<DispatchingAndroidInjector<ContentProvider>> contentProviderInjector,
      Provider<DispatchingAndroidInjector<android.support.v4.app.Fragment>> supportFragmentInjector) {
    assert activityInjector != null;
    this.activityInjector = activityInjector;
    assert broadcastReceiverInjector != null;
    this.broadcastReceiverInjector = broadcastReceiverInjector;
    assert fragmentInjector != null;
    this.fragmentInjector = fragmentInjector;
    assert serviceInjector != null;
    this.serviceInjector = serviceInjector;
    assert contentProviderInjector != null;
    this.contentProviderInjector = contentProviderInjector;
    assert supportFragmentInjector != null;
    this.supportFragmentInjector = supportFragmentInjector;
  }

  /**
   * Static factory equivalent to the constructor, returning the result typed as MembersInjector.
   */
  public static MembersInjector<AbsApplication> create(
      Provider<DispatchingAndroidInjector<Activity>> activityInjector,
      Provider<DispatchingAndroidInjector<BroadcastReceiver>> broadcastReceiverInjector,
      Provider<DispatchingAndroidInjector<Fragment>> fragmentInjector,
      Provider<DispatchingAndroidInjector<Service>> serviceInjector,
      Provider<DispatchingAndroidInjector<ContentProvider>> contentProviderInjector,
      Provider<DispatchingAndroidInjector<android.support.v4.app.Fragment>> supportFragmentInjector) {
    return new AbsApplication_MembersInjector(
        activityInjector,
        broadcastReceiverInjector,
        fragmentInjector,
        serviceInjector,
        contentProviderInjector,
        supportFragmentInjector);
  }

  /**
   * Rejects a null target with a NullPointerException before any provider is asked for a value.
   */
  @Override
  public void injectMembers(AbsApplication instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    DaggerApplication_MembersInjector.injectActivityInjector(instance, activityInjector.get());
    DaggerApplication_MembersInjector.injectBroadcastReceiverInjector(instance, broadcastReceiverInjector.get());
    DaggerApplication_MembersInjector.injectFragmentInjector(instance, fragmentInjector.get());
    DaggerApplication_MembersInjector.injectServiceInjector(instance, serviceInjector.get());
    DaggerApplication_MembersInjector.injectContentProviderInjector(instance, contentProviderInjector.get());
    // injectSetInjected runs after the five framework injectors and before the support Fragment
    // injector, which goes through the support variant of DaggerApplication's injector class.
    DaggerApplication_MembersInjector.injectSetInjected(instance);
    dagger.android.support.DaggerApplication_MembersInjector.injectSupportFragmentInjector(instance, supportFragmentInjector.get());
  }
}

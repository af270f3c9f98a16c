/*
 * Wires the application's Dagger injection by hand. builder() returns a builder that must be
 * seeded with the application before build(), which otherwise throws. initialize creates one
 * dispatching injector per Android component kind and hands all six to the application's members
 * injector, which inject then applies. Only activities have an entry, mapping
 * BottomTabMainActivity to a provider of fresh subcomponent builders. Services, receivers, content
 * providers and both fragment kinds get empty maps. The activity subcomponent itself injects no
 * members.
 */
package com.ss.android.application.app.core;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.mainpage.MainActivityModule;
import com.ss.android.framework.page.AbsApplication;
import com.ss.android.framework.page.AbsApplication_MembersInjector;

import dagger.MembersInjector;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.MapProviderFactory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  private Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider;

  private Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider;

  private Provider<DispatchingAndroidInjector<android.support.v4.app.Fragment>>
      supportFragmentInjectorProvider;

  private Provider<MainActivityModule.MainActivitySubcomponent.MainActivitySubcomponentBuilder>
      bottomTabMainActivityBuilderProvider;

  private Provider<AndroidInjector.Factory<? extends Activity>> bottomTabMainActivityInjectorFactoryProvider;

  private Provider<Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>>
      activityInjectorsProvider;

  private Provider<DispatchingAndroidInjector<Service>> serviceInjectorProvider;

  private Provider<DispatchingAndroidInjector<ContentProvider>> contentProviderInjectorProvider;

  private Provider<DispatchingAndroidInjector<BroadcastReceiver>> broadcastReceiverInjectorProvider;

  private MembersInjector<AbsApplication> applicationMembersInjector;

  /**
   * initialize receives the builder, but its seeded application is not read there; every provider
   * is built from static factories.
   */
  private DaggerAppComponent(DaggerAppComponentBuilder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static AppComponent.AppComponentBuilder builder() {
    return new DaggerAppComponentBuilder();
  }

  private void initialize(final DaggerAppComponentBuilder builder) {
    // Each get() returns a new BottomTabMainActivityBuilder, so each injected activity gets its
    // own builder and seed rather than sharing one.
    this.bottomTabMainActivityBuilderProvider =
        new dagger.internal.Factory<MainActivityModule.MainActivitySubcomponent.MainActivitySubcomponentBuilder>() {
      public MainActivityModule.MainActivitySubcomponent.MainActivitySubcomponentBuilder newBuilder() {
        return new BottomTabMainActivityBuilder();
      }

      @Override public MainActivityModule.MainActivitySubcomponent.MainActivitySubcomponentBuilder get() {
        return newBuilder();
      }};

    // The raw cast relabels the same provider object under the factory type the activity map
    // expects; no new object is created.
    this.bottomTabMainActivityInjectorFactoryProvider =
        (Provider) bottomTabMainActivityBuilderProvider;

    // Map sized for one entry. It must be built before activityInjectorProvider, which receives
    // it. Giving another activity injection means adding a put here with its own builder provider.
    this.activityInjectorsProvider =
        MapProviderFactory.<Class<? extends Activity>, AndroidInjector.Factory<? extends Activity>>builder(
            1)
            .put(
                BottomTabMainActivity.class,
                (Provider) bottomTabMainActivityInjectorFactoryProvider)
            .build();
    this.activityInjectorProvider =
        DispatchingAndroidInjector_Factory.create(
            (Provider) activityInjectorsProvider);
    // Empty map, so this dispatcher has no factories. The same holds for the fragment, service,
    // content provider and support fragment dispatchers below.
    this.broadcastReceiverInjectorProvider =
        DispatchingAndroidInjector_Factory.create(
            (Provider) MapProviderFactory.<Class<? extends BroadcastReceiver>, AndroidInjector.Factory<? extends BroadcastReceiver>>builder(0).build());

    this.fragmentInjectorProvider =
        DispatchingAndroidInjector_Factory.create(
            (Provider) MapProviderFactory.<Class<? extends Fragment>, AndroidInjector.Factory<? extends Fragment>>builder(0).build());

    this.serviceInjectorProvider =
        DispatchingAndroidInjector_Factory.create(
            (Provider) MapProviderFactory.<Class<? extends Service>, AndroidInjector.Factory<? extends Service>>builder(0).build());

    this.contentProviderInjectorProvider =
        DispatchingAndroidInjector_Factory.create(
            (Provider) MapProviderFactory.<Class<? extends ContentProvider>, AndroidInjector.Factory<? extends ContentProvider>>builder(0).build());

    this.supportFragmentInjectorProvider =
        DispatchingAndroidInjector_Factory.create(
            (Provider)
                MapProviderFactory
                    .<Class<? extends android.support.v4.app.Fragment>,
                        AndroidInjector.Factory<? extends android.support.v4.app.Fragment>>
                        builder(0).build());


    // Must run after all six dispatchers are assigned, because it captures each field's current
    // provider reference at this point.
    this.applicationMembersInjector =
       AbsApplication_MembersInjector.create(
                activityInjectorProvider,
                broadcastReceiverInjectorProvider,
                fragmentInjectorProvider,
                serviceInjectorProvider,
                contentProviderInjectorProvider,
                supportFragmentInjectorProvider);
  }

  @Override
  public void inject(AbsApplication arg0) {
    // Fills the given application's injected members from the six dispatchers built in initialize.
    applicationMembersInjector.injectMembers(arg0);
  }

  private static final class DaggerAppComponentBuilder extends AppComponent.AppComponentBuilder {
    private AbsApplication application;

    @Override
    public AndroidInjector<AbsApplication> build() {
      return buildComponent();
    }

    public AppComponent buildComponent() {
      // build() without a prior seedInstance throws IllegalStateException naming AbsApplication.
      if (application == null) {
        throw new IllegalStateException(AbsApplication.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    @Override
    public void seedInstance(AbsApplication instance) {
      // checkNotNull rejects a null application here, so the check in buildComponent only catches
      // a missing seedInstance call.
      this.application = Preconditions.checkNotNull(instance);
    }
  }

  private final class BottomTabMainActivitySubcomponent implements MainActivityModule.MainActivitySubcomponent {
    private BottomTabMainActivitySubcomponent(BottomTabMainActivityBuilder builder) {
      assert builder != null;
    }

    @Override
    public void inject(BottomTabMainActivity arg0) {
      // This activity has no members to inject, so injection does nothing.
      MembersInjectors.noOp()
          .injectMembers(arg0);
    }
  }

  private final class BottomTabMainActivityBuilder
      extends MainActivityModule.MainActivitySubcomponent.MainActivitySubcomponentBuilder {
    private BottomTabMainActivity seedActivity;

    @Override
    public AndroidInjector<BottomTabMainActivity> build() {
      return buildInjector();
    }

    public MainActivityModule.MainActivitySubcomponent buildInjector() {
      // Same rule as the application builder: seedInstance must come first, or build() throws.
      if (seedActivity == null) {
        throw new IllegalStateException(
            BottomTabMainActivity.class.getCanonicalName() + " must be set");
      }
      return new BottomTabMainActivitySubcomponent(this);
    }

    @Override
    public void seedInstance(BottomTabMainActivity instance) {
      this.seedActivity = Preconditions.checkNotNull(instance);
    }
  }
}

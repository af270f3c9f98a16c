/*
 * Wires the feed library's providers. Each accessor returns an object that its factory builds once
 * and DoubleCheck memoizes, so repeated calls on one component give the same instance. The account
 * is the one dependency shared between bindings: it flows from AccountFactory through
 * AccountMembersInjector into AccountIdentityProvider, so identityProvider().getAccount() and
 * account() return the same object. Instances come from create() through the private Builder.
 */
package com.ss.android.framework.blinkfeed;

import android.accounts.Account;

import com.htc.blinkfeed.provider.BIProvider;
import com.htc.blinkfeed.provider.FilterProvider;
import com.htc.blinkfeed.provider.IdentityProvider;
import com.htc.blinkfeed.provider.SubscribeIntentProvider;
import com.htc.blinkfeed.provider.TimelineProvider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class DaggerBlinkFeedComponent implements BlinkFeedComponent {
    private Provider<BIProviderImpl> biProviderImplProvider;
    private Provider<BIProvider> biProviderProvider;
    private Provider<FilterProviderImpl> filterProviderImplProvider;
    private Provider<FilterProvider> filterProviderProvider;
    private Provider<Account> accountProvider;
    private Provider<IdentityProvider> identityProviderProvider;
    private Provider<SubscribeIntentProviderImpl> subscribeIntentProviderImplProvider;
    private Provider<SubscribeIntentProvider> subscribeIntentProviderProvider;
    private Provider<TimelineProviderImpl> timelineProviderImplProvider;
    private Provider<TimelineProvider<Long>> timelineProvider;
    private MembersInjector<AccountIdentityProvider> accountIdentityProviderMembersInjector;
    private Provider<AccountIdentityProvider> accountIdentityProviderProvider;

    /**
     * initialize is the only place the provider fields are assigned, so they are set before any
     * accessor can be called.
     */
    private DaggerBlinkFeedComponent(Builder builder) {
        assert builder != null;

        initialize(builder);
    }

    public static BlinkFeedComponent create() {
        return new Builder().build();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {

        this.biProviderImplProvider = DoubleCheck.provider(FeedProviderFactory.factory());

        // The raw cast re-types the memoized implementation provider as its interface. Both fields
        // yield the same object, so nothing is built twice.
        this.biProviderProvider = DoubleCheck.provider((Provider) biProviderImplProvider);

        this.filterProviderImplProvider = DoubleCheck.provider(FilterProviderFactory.factory());

        this.filterProviderProvider = DoubleCheck.provider((Provider) filterProviderImplProvider);

        // Memoized, so every injected AccountIdentityProvider and account() share one Account.
        this.accountProvider = DoubleCheck.provider(AccountFactory.create());

        // Must be assigned before the next line, which passes it to the factory; the factory's
        // assert rejects a null injector when assertions are enabled.
        this.accountIdentityProviderMembersInjector = AccountMembersInjector.create(accountProvider);

        this.accountIdentityProviderProvider = DoubleCheck.provider(AccountIdentityProviderFactory.create(accountIdentityProviderMembersInjector));

        this.identityProviderProvider = DoubleCheck.provider((Provider) accountIdentityProviderProvider);

        this.subscribeIntentProviderImplProvider = DoubleCheck.provider(SubscribeIntentProviderFactory.factory());

        this.subscribeIntentProviderProvider = DoubleCheck.provider((Provider) subscribeIntentProviderImplProvider);

        this.timelineProviderImplProvider = DoubleCheck.provider(TimelineProviderFactory.factory());

        // TimelineProviderImpl is raw-typed, so this cast is what exposes it as serving Long page
        // times, which its getTimeline casts to.
        this.timelineProvider = DoubleCheck.provider((Provider) timelineProviderImplProvider);
    }

    @Override
    public BIProvider biProvider() {
        return biProviderProvider.get();
    }

    @Override
    public FilterProvider filterProvider() {
        return filterProviderProvider.get();
    }

    @Override
    public IdentityProvider identityProvider() {
        return identityProviderProvider.get();
    }

    @Override
    public SubscribeIntentProvider subscribeIntentProvider() {
        return subscribeIntentProviderProvider.get();
    }

    @Override
    public TimelineProvider<Long> timelineProvider() {
        return timelineProvider.get();
    }

    @Override
    public Account account() {
        return accountProvider.get();
    }

    /**
     * Has a private constructor and takes no modules, because every factory here needs no
     * arguments; create() is how callers outside the component get one.
     */
    public static final class Builder {
        private Builder() {
        }

        public BlinkFeedComponent build() {
            return new DaggerBlinkFeedComponent(this);
        }
    }
}

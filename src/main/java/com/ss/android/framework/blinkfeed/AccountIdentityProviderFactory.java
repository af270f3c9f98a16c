/*
 * Creates AccountIdentityProvider instances for the component. Each get() builds a new provider
 * with the no-arg constructor and then runs the members injector on it, so the account field is
 * set before the instance is returned. The constructor's assert only rejects a null injector when
 * assertions are enabled.
 */
package com.ss.android.framework.blinkfeed;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class AccountIdentityProviderFactory implements Factory<AccountIdentityProvider> {
    private final MembersInjector<AccountIdentityProvider> membersInjector;

    public AccountIdentityProviderFactory(MembersInjector<AccountIdentityProvider> membersInjector) {
        assert (membersInjector != null);
        this.membersInjector = membersInjector;
    }

    @Override
    public AccountIdentityProvider get() {
        return createInstance();
    }

    public AccountIdentityProvider createInstance() {
        return MembersInjectors.injectMembers(this.membersInjector, new AccountIdentityProvider());
    }

    public static Factory<AccountIdentityProvider> create(MembersInjector<AccountIdentityProvider> membersInjector) {
        return new AccountIdentityProviderFactory(membersInjector);
    }
}

package com.ss.android.framework.blinkfeed;

import android.accounts.Account;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the public account field after construction rather than through a constructor.
 */
public final class AccountMembersInjector implements MembersInjector<AccountIdentityProvider> {
    private final Provider<Account> accountProvider;

    public AccountMembersInjector(Provider<Account> paramProvider) {
        assert (paramProvider != null);
        this.accountProvider = paramProvider;
    }

    @Override
    public void injectMembers(AccountIdentityProvider paramAccountIdentityProvider) {
        injectAccount(paramAccountIdentityProvider);
    }

    public static MembersInjector<AccountIdentityProvider> create(Provider<Account> paramProvider) {
        return new AccountMembersInjector(paramProvider);
    }

    /**
     * A null target throws NullPointerException. Each call pulls from accountProvider, which in
     * the component always returns the same Account.
     */
    public void injectAccount(AccountIdentityProvider paramAccountIdentityProvider) {
        if (paramAccountIdentityProvider == null)
            throw new NullPointerException("Cannot inject members into a null reference");
        paramAccountIdentityProvider.account = this.accountProvider.get();
    }
}

/*
 * Fills the account field of an AccountIdentityProvider from an Account provider. injectMembers is
 * the entry point and injectAccount does the work.
 */
package com.ss.android.framework.blinkfeed;

import android.accounts.Account;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccountMembersInjector implements MembersInjector<AccountIdentityProvider> {
    private final Provider<Account> accountProvider;

    public AccountMembersInjector(Provider<Account> accountProvider) {
        assert (accountProvider != null);
        this.accountProvider = accountProvider;
    }

    @Override
    public void injectMembers(AccountIdentityProvider instance) {
        injectAccount(instance);
    }

    public static MembersInjector<AccountIdentityProvider> create(Provider<Account> accountProvider) {
        return new AccountMembersInjector(accountProvider);
    }

    public void injectAccount(AccountIdentityProvider instance) {
        // Rejects null first, so the NullPointerException carries a message instead of coming from
        // the field write below.
        if (instance == null)
            throw new NullPointerException("Cannot inject members into a null reference");
        // Asks the provider on every injection. The component memoizes that provider, so all
        // injected instances share one Account.
        instance.account = this.accountProvider.get();
    }
}

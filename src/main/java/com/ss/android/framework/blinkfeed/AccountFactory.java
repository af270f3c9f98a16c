/*
 * Supplies the Account for dependency injection: get() delegates to createAccount(), which builds
 * the account through AccountHelper and throws a NullPointerException instead of returning null.
 * create() hands back one shared factory instance.
 */
package com.ss.android.framework.blinkfeed;

import android.accounts.Account;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AccountFactory implements Factory<Account> {
    private static final AccountFactory INSTANCE = new AccountFactory();

    public AccountFactory() {
    }

    @Override
    public Account get() {
        return createAccount();
    }

    public Account createAccount() {
        return Preconditions.checkNotNull(AccountHelper.createAccount(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Account> create() {
        return INSTANCE;
    }
}

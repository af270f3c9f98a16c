/*
 * Builds a new Account on each call, with a fixed one-space name and a fixed account type.
 * AccountFactory is the caller shown here.
 */
package com.ss.android.framework.blinkfeed;

import android.accounts.Account;

public abstract class AccountHelper {
    static Account createAccount() {
        String account = " ";
        String accountType = "com.ss.android.article.topbuzzvideo.general";
        return new Account(account, accountType);
    }
}

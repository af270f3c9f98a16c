/*
 * Answers identity queries from the feed library. The account comes from the public field that
 * AccountMembersInjector fills after construction, the description is read from app resources, and
 * no authentication URI is offered.
 */
package com.ss.android.framework.blinkfeed;

import android.accounts.Account;

import com.htc.blinkfeed.provider.IdentityProvider;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.blinkfeed.R;
import com.ss.android.utils.kit.Logger;

public class AccountIdentityProvider implements IdentityProvider {

    /**
     * Stays null until injection, so getAccount returns null if it is asked before the injector
     * has run.
     */
    public Account account;

    @Override
    public Account getAccount() {
        Logger.d("SsBlinkFeed", "getAccount: " + account);
        return account;
    }

    @Override
    public String getDescription() {
        Logger.d("SsBlinkFeed", "getDescription: " + BaseApplication.getInstance().getString(R.string.app_description));
        return BaseApplication.getInstance().getString(R.string.app_description);
    }

    @Override
    public String getAuthenticationIntentURI() {
        return null;
    }
}

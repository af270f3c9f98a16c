package com.topbuzz.account.login.config;

/**
 * Whether account login is offered in this app.
 */
public final class LoginConfig {
    private static volatile boolean sEnabled = true;

    private LoginConfig() {
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }
}

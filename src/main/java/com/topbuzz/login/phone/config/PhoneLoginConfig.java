package com.topbuzz.login.phone.config;

/**
 * The same phone login switch as com.topbuzz.account.phone.login.PhoneLoginConfig, under the name
 * that the login views use.
 */
public final class PhoneLoginConfig {
    public static boolean enabled = com.topbuzz.account.phone.login.PhoneLoginConfig.enabled;

    private PhoneLoginConfig() {
    }

    public static boolean isAvailable() {
        return com.topbuzz.account.phone.login.PhoneLoginConfig.isSupported();
    }
}

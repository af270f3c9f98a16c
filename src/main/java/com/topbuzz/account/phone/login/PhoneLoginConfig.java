package com.topbuzz.account.phone.login;

/**
 * Phone login is built into this app; it can be used once PhoneLoginInitializer has run.
 */
public final class PhoneLoginConfig {
    public static boolean enabled = true;

    private PhoneLoginConfig() {
    }

    public static boolean isSupported() {
        return PhoneLoginInitializer.isInitialized();
    }
}

package com.topbuzz.account.phone.login;

import com.topbuzz.network.host.filter.HostFilter;

/**
 * Sets up phone login once, with the filter of hosts its requests may go to.
 */
public final class PhoneLoginInitializer {
    private static volatile HostFilter sHostFilter;

    private PhoneLoginInitializer() {
    }

    public static void init(HostFilter hostFilter) {
        sHostFilter = hostFilter;
    }

    public static boolean isInitialized() {
        return sHostFilter != null;
    }
}

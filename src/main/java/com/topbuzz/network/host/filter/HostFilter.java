package com.topbuzz.network.host.filter;

import okhttp3.HttpUrl;

/**
 * Decides which hosts a feature may talk to.
 */
public interface HostFilter {
    boolean isAllowedHost(HttpUrl url);
}

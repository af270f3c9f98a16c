package com.ss.android.article.pagenewark;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import backend.BackendServer;

/**
 * Starts the server before Robolectric creates the app of a test (a Robolectric plugin, named in
 * META-INF/services): the JVM's proxy and trust store settings are in place before any thread of the
 * app can build a client, and the server's TLS is set up before Robolectric installs Conscrypt.
 */
public final class ServerFirst implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            BackendServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("the server did not start", e);
        }
    }
}

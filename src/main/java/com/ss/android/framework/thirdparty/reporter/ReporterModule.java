/*
 * Supplies the reporter; each call returns a new NoopReporter.
 */
package com.ss.android.framework.thirdparty.reporter;

public class ReporterModule {

    Reporter provideReporter() {
        return new NoopReporter();
    }
}

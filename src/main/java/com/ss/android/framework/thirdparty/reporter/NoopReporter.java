/*
 * Reporter that drops everything: init, log and flush do nothing, so events sent through the
 * component's reporter are discarded.
 */
package com.ss.android.framework.thirdparty.reporter;

import android.content.Context;

import java.util.Map;

class NoopReporter implements com.ss.android.framework.thirdparty.reporter.Reporter {
    @Override
    public void init(Context context) {

    }

    @Override
    public void log(Map<String, String> map) {

    }

    @Override
    public void flush() {

    }
}

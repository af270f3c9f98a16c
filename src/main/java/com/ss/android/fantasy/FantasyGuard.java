/*
 * Every method throws a RuntimeException telling callers to check whether fantasy is enabled
 * first; isEnabled throws as well, so no call here returns normally.
 */
package com.ss.android.fantasy;

import org.json.JSONObject;

public class FantasyGuard {
    public static boolean isEnabled() {
        throw notEnabledError();
    }

    public static void applyConfig(JSONObject value) {
        throw notEnabledError();
    }

    static private RuntimeException notEnabledError() {
        return new RuntimeException("YOU SHOULD CHECK WHETHER FANTASY IS ENABLED BEFORE CALLING THIS METHOD");
    }
}

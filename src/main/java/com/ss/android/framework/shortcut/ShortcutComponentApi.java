package com.ss.android.framework.shortcut;

/**
 * Gives the shortcut handler for this platform level.
 */
public interface ShortcutComponentApi {
    ShortcutHandler getHandler();
}

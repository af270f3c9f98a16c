/*
 * Preload settings that default to mode "preload" with a limit of 200.
 */
package com.ss.android.application.article.detail;

public class PreloadConfig {
    public String mode = "preload";
    public int limit = 200;
}

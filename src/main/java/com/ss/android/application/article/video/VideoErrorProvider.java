/*
 * Lets a caller fetch the Exception an implementer holds.
 */
package com.ss.android.application.article.video;

public interface VideoErrorProvider {
    Exception getException();
}

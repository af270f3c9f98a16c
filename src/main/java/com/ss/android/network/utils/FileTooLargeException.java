package com.ss.android.network.utils;

import java.io.IOException;

/**
 * Thrown when a download is larger than the limit it was allowed.
 */
public class FileTooLargeException extends IOException {

    public FileTooLargeException(String message) {
        super(message);
    }
}

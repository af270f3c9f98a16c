/*
 * Maps a Throwable to an int code chosen by the implementation.
 */
package com.ss.android.article.ugc.callback;

public interface UgcErrorMapper {
    int mapError(Throwable e);
}

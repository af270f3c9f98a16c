/*
 * Maps one URL string to another chosen by the implementation.
 */
package com.ss.android.article.ugc.callback;

public interface UgcUrlResolver {
    String resolveUrl(String url);
}

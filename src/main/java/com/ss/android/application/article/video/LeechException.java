package com.ss.android.application.article.video;

import java.util.List;

/**
 * A leech video URL could not be resolved. Carries the host that was read, the patterns that were
 * tried and the content they were tried on, any of which may be null.
 */
public class LeechException extends Exception {
    public final String host;
    public final List<String> patterns;
    public final String content;

    public LeechException(String message) {
        this(message, null, null, null);
    }

    public LeechException(String message, String host, List<String> patterns, String content) {
        super(message + (host != null ? " host=" + host : "") + (patterns != null ? " patterns=" + patterns : ""));
        this.host = host;
        this.patterns = patterns;
        this.content = content;
    }
}

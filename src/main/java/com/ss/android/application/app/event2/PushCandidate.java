/*
 * Holds a push item's gid and source, its validity and blocked flags, and two ObservableEvent
 * stats; isPushable combines the flags with the source.
 */
package com.ss.android.application.app.event2;

import com.ss.android.framework.statistic.event.ObservableEvent;

public class PushCandidate {
    public String gid;
    public boolean blocked;
    public boolean valid;
    public String source;
    public ObservableEvent startStats;
    public ObservableEvent endStats;

    /**
     * True only when valid is set, blocked is not, and source is not "13". A null source passes
     * that last test, because equals is called on the literal.
     */
    public boolean isPushable() {
        return this.valid && !this.blocked && !"13".equals(this.source);
    }
}

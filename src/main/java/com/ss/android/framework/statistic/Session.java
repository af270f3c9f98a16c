package com.ss.android.framework.statistic;

/** One usage session of the statistics log, as it is stored. */
public class Session {
    /** The store's row id; 0 until saved. */
    public long id;
    /** The session's request id, sent to the server. */
    public String sessionId;
    public long startTime;
    public long lastActiveTime;
    public int pageCount;
    public String appVersion;
    public int versionCode;
    /** Started by an event rather than by a page. */
    public boolean nonPage;
    /** A page is open: the idle timeout does not end the session. */
    public boolean paused;
}

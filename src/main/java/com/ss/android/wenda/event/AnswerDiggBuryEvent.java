package com.ss.android.wenda.event;

/**
 * The digg or bury state of an answer changed on some page. action: 0 digg, 1 cancel digg, 2 bury,
 * 3 cancel bury. source: the page that changed it (1 detail, 2 answer list), so that it can skip its
 * own events.
 */
public class AnswerDiggBuryEvent {
    public final int action;
    public final String answerId;
    public final int source;

    public AnswerDiggBuryEvent(int action, String answerId, int source) {
        this.action = action;
        this.answerId = answerId;
        this.source = source;
    }
}

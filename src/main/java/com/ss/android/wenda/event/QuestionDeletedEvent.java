package com.ss.android.wenda.event;

/**
 * A question was deleted; source tells which page deleted it.
 */
public class QuestionDeletedEvent {
    public final int source;

    public QuestionDeletedEvent(int source) {
        this.source = source;
    }
}

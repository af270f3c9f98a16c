package com.ss.android.wenda.event;

/**
 * A question was posted: type 0 for a new question, 1 for an edited one.
 */
public class QuestionPostEvent {
    public final int type;

    public QuestionPostEvent(int type) {
        this.type = type;
    }
}

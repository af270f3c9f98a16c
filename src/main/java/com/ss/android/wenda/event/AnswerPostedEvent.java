package com.ss.android.wenda.event;

import com.ss.android.wenda.model.Answer;

/**
 * A new answer to the question questionId was posted.
 */
public class AnswerPostedEvent {
    public final String questionId;
    public final Answer answer;

    public AnswerPostedEvent(String questionId, Answer answer) {
        this.questionId = questionId;
        this.answer = answer;
    }
}

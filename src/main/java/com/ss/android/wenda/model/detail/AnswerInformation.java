package com.ss.android.wenda.model.detail;

import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.Question;

/**
 * The state around an answer: its counts, its question and which answer cards to show.
 */
public class AnswerInformation {
    public Answer answer;
    public Question question;
    public String context;
    public String etag;
    public int is_show_web_answer_card;
    public int is_show_instant_answer_card;
}

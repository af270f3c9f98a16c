package com.ss.android.wenda.response;

/**
 * Answer to posting a question: where the new question can be opened.
 */
public class PostQuestionResponse {
    public String qid;
    public String schema;
}

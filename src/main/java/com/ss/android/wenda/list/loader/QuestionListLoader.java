package com.ss.android.wenda.list.loader;

import android.content.Context;

import com.ss.android.wenda.response.AnswerListResponse;
import com.ss.android.wenda.response.SimpleApiResponse;

/**
 * The answers of a question together with the question itself, which the first page carries.
 */
public class QuestionListLoader extends AnswerListLoader {

    public QuestionListLoader(Context context) {
        super(context);
    }

    /**
     * The data of the latest page, with the question and its header settings; null before any
     * page loaded.
     */
    public AnswerListResponse getQuestionResponse() {
        SimpleApiResponse<AnswerListResponse> response = getLastResponse();
        return response == null ? null : response.data;
    }
}

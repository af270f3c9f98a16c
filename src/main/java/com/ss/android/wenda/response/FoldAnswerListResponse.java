package com.ss.android.wenda.response;

import com.ss.android.wenda.model.Answer;

import java.util.List;

/**
 * One page of the folded answers of a question.
 */
public class FoldAnswerListResponse {
    public List<Answer> ans_list;
    public int has_more;
    public int offset;
}

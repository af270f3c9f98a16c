package com.ss.android.wenda.response;

import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.Question;

import java.util.List;

/**
 * One page of the answers of a question, with the question itself.
 */
public class AnswerListResponse {
    public Question question;
    public List<Answer> ans_list;
    public int has_more;
    public int offset;
    public int question_header_content_fold_max_count;
    public String status_url;
    public String status_tips;
    public String fold_schema;
}

/*
 * Supplies the answer-list base fragment with a FoldAnswerListLoader as its presenter and with
 * fold_answer as its page name.
 */
package com.ss.android.wenda.list.page;

import android.content.Context;

import com.ss.android.wenda.list.loader.FoldAnswerListLoader;

/**
 * The folded answers of a question, page by page.
 */
public class FoldAnswerListFragment extends AnswerListBaseFragment<FoldAnswerListLoader> {

    @Override
    protected FoldAnswerListLoader newPresenter(Context context) {
        return new FoldAnswerListLoader(context);
    }

    @Override
    protected String getPageName() {
        return "fold_answer";
    }
}

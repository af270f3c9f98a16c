package com.ss.android.wenda.detail;

import com.ss.android.application.article.detail.DetailTitlebarView;
import com.ss.android.application.article.detail.DetailToolbarView;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.detail.AnswerDetailData;

public interface DetailView {
    void bindAnswer(Answer answer);

    void setToolbarVisible(boolean visible);

    void refreshView();

    AnswerDetailData getDetailData();

    void onDataChanged();

    boolean isWebViewReady();

    boolean isPageLoaded();

    boolean isInteractive();

    void dismissDialog();

    DetailTitlebarView getTitlebarView();

    DetailToolbarView getToolbarView();
}

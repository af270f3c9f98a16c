/*
 * Contract the ask screen's UI implements: getters expose the title, content, anonymous flag and
 * picked images, while addImage and the two post results push data into the view.
 */
package com.ss.android.wenda.ask.view;

import com.ss.android.framework.image.Image;
import com.ss.android.wenda.common.mvp.view.MvpView;
import com.ss.android.wenda.response.PostQuestionResponse;

import java.util.ArrayList;

/**
 * UI相关的方法
 */
public interface AskView extends MvpView {
    void addImage(Image image);

    void onPostSuccess(PostQuestionResponse response);

    void onPostFailure(Throwable throwable);

    String getTitle();

    String getContent();

    boolean isAnonymous();

    ArrayList<Image> getImages();
}

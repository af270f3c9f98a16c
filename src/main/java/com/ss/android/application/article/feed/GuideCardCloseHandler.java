package com.ss.android.application.article.feed;

import com.ss.android.application.article.article.CellRef;

/**
 * A feed that can remove a guide card (such as the subscribe guide) once the user acted on it.
 */
public interface GuideCardCloseHandler {
    void closeGuideCard(CellRef cell);
}

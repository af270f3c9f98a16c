package com.ss.android.application.article.local.indexableview;

/**
 * An item of an indexed list: the text it is sorted and indexed by.
 */
public interface IndexableEntity {
    String getFieldIndexBy();
}

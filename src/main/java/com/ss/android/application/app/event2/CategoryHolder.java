/*
 * Wraps a CategoryTipRequest in a final field, so the reference cannot be replaced after
 * construction.
 */
package com.ss.android.application.app.event2;

import com.ss.android.application.article.category.CategoryTipRequest;

public class CategoryHolder {
    public final CategoryTipRequest category;

    public CategoryHolder(CategoryTipRequest category) {
        this.category = category;
    }
}

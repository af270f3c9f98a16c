/*
 * Category model that can be created with a channel type and carries a display title guarded
 * against empty input.
 */
package com.ss.android.application.article.category;

import com.ss.android.application.article.category.dragsortgridview.ChannelType;
import com.ss.android.utils.kit.string.StringUtils;

public class TitledCategory extends CategoryModel {

    public TitledCategory() {
    }

    public TitledCategory(ChannelType type) {
        channelType = type;
    }

    /**
     * Starts as a single space. setTitle ignores strings that StringUtils.isEmpty flags, so the
     * previous title stays.
     */
    private String title = " ";

    public void setTitle(String title) {
        if (!StringUtils.isEmpty(title)) {
            this.title = title;
        }
    }

    public String getTitle() {
        return title;
    }

}

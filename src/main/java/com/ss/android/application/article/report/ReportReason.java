/*
 * Report reason with a server id and display text; isValid accepts it only when the text is
 * non-empty and the id is zero or more.
 */
package com.ss.android.application.article.report;

import com.ss.android.application.article.dislike.DislikeItem;
import com.ss.android.utils.kit.string.StringUtils;

public class ReportReason extends DislikeItem {
    public int reasonId;
    public String reasonText;

    public boolean isValid() {
        if (StringUtils.isEmpty(reasonText) || reasonId < 0) {
            return false;
        }
        return true;
    }
}

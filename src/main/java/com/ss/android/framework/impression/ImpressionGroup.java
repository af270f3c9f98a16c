/*
 * Lists impressions and says whether the group, and each item, may resume.
 */
package com.ss.android.framework.impression;

import java.util.List;

public interface ImpressionGroup {
    // 当前是否可以进行visible
    boolean canResume();
    boolean isImpressionActive(int index, Impression impression);
    List<Impression> getImpressions();
}

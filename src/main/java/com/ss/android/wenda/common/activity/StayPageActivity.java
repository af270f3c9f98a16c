/*
 * Adds up how long the page stays between onResume and onStop, and reports the total through
 * AnswerEventReporter under the subclass's getPageName each time the activity stops.
 */
package com.ss.android.wenda.common.activity;

import android.text.TextUtils;

import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.wenda.list.stat.AnswerEventReporter;

public abstract class StayPageActivity extends AbsSlideBackActivity {

    private long totalStayTime;

    protected long resumeTime;

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }


    @Override
    protected void onStop() {
        super.onStop();
        totalStayTime += System.currentTimeMillis()-resumeTime;
        reportStayTime();
    }

    // 上报页面滞留时长
    private void reportStayTime() {
        String category = getPageName();
        // A zero total or an empty page name skips the report and keeps the total, so that stay is
        // added to the next one.
        if (totalStayTime > 0 && !TextUtils.isEmpty(category)) {
            AnswerEventReporter.reportStayTime(category,totalStayTime);
            totalStayTime = 0;
        }
    }

    public abstract String getPageName();
}

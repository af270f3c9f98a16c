/*
 * Forwards a notification launch straight to a detail page and does nothing more. Forwarding
 * happens only when the intent has both flag extras set and AppCore reports exactly one
 * notification. The page type comes from the intent's own detail type.
 */
package com.ss.android.application.app.debug.detailpush;

import android.app.Activity;
import android.os.Bundle;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleListUtils;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.detail.NewVideoDetailActivity;
import com.ss.android.utils.kit.Logger;

public class DebugBlankMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forward a single-item notification intent straight to the matching detail page
        if (getIntent().getBooleanExtra("from_notification", false) &&
                getIntent().getBooleanExtra("view_single_id", false) &&
                AppCore.getInstance().getNotifyCount() == 1) {
            // The intent is retargeted rather than copied, so every extra it carried reaches the
            // detail activity. A missing detail_type falls back to Article.DETAIL_SMARTVIEW before
            // the video check.
            startActivity(ArticleListUtils.isVideoType(getIntent().getIntExtra("detail_type", Article.DETAIL_SMARTVIEW)) ?
                    getIntent().setClass(this, NewVideoDetailActivity.class) :
                    getIntent().setClass(this, NewDetailActivity.class));
            Logger.d("PushDetail", "performance: BottomTamMainActivity.startActivity");
        }
    }
}

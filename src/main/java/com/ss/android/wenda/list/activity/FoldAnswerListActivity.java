/*
 * Shows a FoldAnswerListFragment in the same layout as the answer list screen. It reads the
 * question id and stats JSON from the intent before adding the fragment. Unlike the answer list
 * activity, it has no special back handling.
 */
package com.ss.android.wenda.list.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ss.android.article.pagenewark.R;
import com.ss.android.wenda.common.activity.StayPageActivity;
import com.ss.android.wenda.list.page.FoldAnswerListFragment;

public class FoldAnswerListActivity extends StayPageActivity {

    private String gdExtJson;
    private String qid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answer_list_activity);
        initIntentData();
        getSupportFragmentManager().beginTransaction().
                replace(com.ss.android.media.R.id.fragment_container, new FoldAnswerListFragment())
                .commitAllowingStateLoss();
    }

    @Override
    public String getPageName() {
        return gdExtJson;
    }

    public String getQuestionId() {
        return qid;
    }

    /**
     * When the intent lacks an extra, the matching field stays null, and so do getQuestionId and
     * getPageName.
     */
    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            qid = intent.getStringExtra("qid");
            gdExtJson = intent.getStringExtra("gd_ext_json");
        }
    }
}

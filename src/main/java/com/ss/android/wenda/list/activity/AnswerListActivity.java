/*
 * Shows a QuestionDetailFragment in fragment_container. The question id and stats JSON are read
 * from the launching intent before the fragment is added, so both are set when the fragment is
 * created. Back presses first close any full-image fragment.
 */
package com.ss.android.wenda.list.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ss.android.application.article.fullimage.FullImageFragment;
import com.ss.android.article.pagenewark.R;
import com.ss.android.wenda.common.activity.StayPageActivity;
import com.ss.android.wenda.list.page.QuestionDetailFragment;

public class AnswerListActivity extends StayPageActivity {

    private String gdExtJson;
    private String qid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answer_list_activity);
        initIntentData();
        // commitAllowingStateLoss lets the replace go through even after state has been saved. On
        // recreation, a new fragment replaces whichever one was restored.
        getSupportFragmentManager().beginTransaction().
                replace(com.ss.android.media.R.id.fragment_container, new QuestionDetailFragment())
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // When dismissFromManager returns true, it has closed a full-image view and the activity
        // stays open. Otherwise the normal back behaviour runs.
        if (!FullImageFragment.dismissFromManager(getSupportFragmentManager())) {
            super.onBackPressed();
        }
    }

    @Override
    public String getPageName() {
        // The page name is the raw gd_ext_json extra. It is null when the intent did not carry it.
        return gdExtJson;
    }

    public String getQuestionId() {
        return qid;
    }

    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            qid = intent.getStringExtra("qid");
            gdExtJson = intent.getStringExtra("gd_ext_json");
        }
    }
}

/*
 * On KitKat and later a KeyboardResizer is attached in onCreate and detached in onDestroy. A back
 * press first goes to any full-image fragment, then to the other fragments, and reaches the
 * default handling only if neither takes it.
 */
package com.ss.android.wenda.editor.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ss.android.application.article.fullimage.FullImageFragment;
import com.ss.android.article.pagenewark.R;
import com.ss.android.wenda.common.activity.StayPageActivity;
import com.ss.android.wenda.editor.util.KeyboardResizer;
import com.ss.android.wenda.utils.BackPressHelper;

/**
 * Hosts AnswerEditorFragment, the editor of an answer to the question qid (extras qid, qTitle,
 * gd_ext_json, api_param), passing it the launching intent's extras as arguments.
 */
public class AnswerEditorActivity extends StayPageActivity {

    /**
     * Stays null below KitKat, which is why onDestroy checks it before detaching.
     */
    private KeyboardResizer editorController = null;
    /**
     * The gd_ext_json extra, which is also the page name; null when there is no intent or no such
     * extra.
     */
    private String extJson;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answer_list_activity);

        setSlideable(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            editorController = new KeyboardResizer();
            editorController.attach(this);
        }

        Fragment fragment = new AnswerEditorFragment();
        if (getIntent() != null) {
            extJson = getIntent().getStringExtra("gd_ext_json");
            fragment.setArguments(getIntent().getExtras());
        }
        // Unlike commit, this does not throw if the activity's state was already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(com.ss.android.media.R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public String getPageName() {
        return extJson;
    }

    @Override
    public void onBackPressed() {
        // Each helper returns true when it consumed the press, which stops the chain there.
        if (!FullImageFragment.dismissFromManager(getSupportFragmentManager())) {
            if (!BackPressHelper.dispatchBackPress(getSupportFragmentManager())) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (editorController != null) {
            editorController.detach();
        }
    }
}

/*
 * Fills the row from the Answer given to bindData and keeps it, so that the click listener set
 * once in onFinishInflate can reach its schema. onRecycled drops that reference, so a reused row
 * opens nothing until it is bound again.
 */
package com.ss.android.wenda.list.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.application.article.detail.DetailActionItemView;
import com.ss.android.article.pagenewark.R;
import com.ss.android.wenda.common.contract.ListHost;
import com.ss.android.wenda.common.widget.ListItemView;
import com.ss.android.wenda.model.Answer;

/**
 * One answer of the answer list (answer_list_item): who answered, the answer's text and its diggs.
 * A tap opens the answer through its answer_schema. The digg view carries the bound answer id as
 * its tag_bind_id, which the list reads when a digg changes.
 */
public class AnswerItemView extends LinearLayout implements ListItemView {
    private TextView userName;
    private TextView content;
    private DetailActionItemView digView;
    private Answer answer;

    public AnswerItemView(Context context) {
        super(context);
    }

    public AnswerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views are looked up once after inflation, and bindData relies on them, so
        // bindData must only run on an inflated row.
        userName = (TextView) findViewById(R.id.answer_user_name);
        content = (TextView) findViewById(R.id.answer_content);
        digView = (DetailActionItemView) findViewById(R.id.dig_view);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before bindData or after onRecycled finds answer null and does nothing.
                if (answer != null && answer.answer_schema != null) {
                    SchemeRouter.getInstance().openUri(getContext(), answer.answer_schema, null);
                }
            }
        });
    }

    @Override
    public void bindData(int position, Object item, ListHost host) {
        // item must be an Answer; any other type throws ClassCastException here.
        answer = (Answer) item;
        userName.setText(answer.user != null ? answer.user.uname : "");
        // The content is HTML, so it is turned into plain text and trimmed of surrounding
        // whitespace before it is shown.
        content.setText(answer.content != null ? Html.fromHtml(answer.content).toString().trim() : "");
        digView.setText(UIUtils.formatNumber(answer.digg_count));
        // Any positive is_digg shows the digg as selected; 0 or below shows it unselected.
        digView.setSelectedState(answer.is_digg > 0, false);
        digView.setTag(R.id.tag_bind_id, answer.ansid);
    }

    @Override
    public void onRecycled() {
        answer = null;
    }
}

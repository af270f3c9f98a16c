/*
 * Connects a digg action view to an Answer. bind shows the current count and state and installs a
 * click listener. A click toggles the digg on the Answer object itself, updates the view, sends
 * the API request, posts an EventBus event and reports stats. Because the Answer is changed in
 * place, callers holding the same object see the new counts.
 */
package com.ss.android.wenda.list.stat;

import android.view.View;
import android.widget.Toast;

import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.detail.DetailActionItemView;
import com.ss.android.application.article.view.BaseFocusListener;
import com.ss.android.article.pagenewark.R;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.wenda.event.AnswerDiggBuryEvent;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.network.WendaApi;
import com.ss.android.wenda.utils.DefaultApiCallback;

import org.greenrobot.eventbus.EventBus;

public class AnswerDiggHelper {

    private DetailActionItemView actionView;
    private String gdExtJson;
    private String qid;

    public AnswerDiggHelper(DetailActionItemView actionView, String qid, String gdExtJson) {
        this.actionView = actionView;
        this.qid = qid;
        this.gdExtJson = gdExtJson;
    }

    public void bind(final Answer answer) {
        // If either argument is null, nothing is bound, and any listener set by an earlier bind
        // stays.
        if (actionView == null || answer == null) {
            return;
        }

        updateView(answer);

        actionView.setOnClickListener(new BaseFocusListener() {
            @Override
            public void doClick(View v, boolean hasFocus) {
                // Clicks reported with hasFocus true are ignored.
                if (!hasFocus) {
                    toggleDigg(answer);
                }
            }
        });
    }

    public void unbind() {
        actionView.setOnClickListener(null);
    }

    protected void updateView(Answer answer) {
        actionView.setSelectedState(answer.is_digg > 0, false);
        actionView.setText(ArticleUtils.formatCount(answer.digg_count));
        // The view is tagged with the answer id under tag_bind_id.
        actionView.setTag(R.id.tag_bind_id, answer.ansid);
    }

    private void toggleDigg(Answer answer) {
        // With no network, only a toast is shown, and the answer and view stay unchanged.
        if (!NetworkUtils.isNetworkAvailable(actionView.getContext())) {
            ToastUtils.show(com.ss.android.ad.R.string.network_error, Toast.LENGTH_SHORT);
        } else {
            // A digg replaces an existing bury
            if (answer.is_buryed > 0) {
                answer.is_buryed = 0;
                answer.bury_count--;
            }
            // This flips 0 and 1. For example, is_digg 0 with digg_count 10 becomes is_digg 1 with
            // digg_count 11, and a second click brings both back.
            answer.is_digg = 1 - answer.is_digg;
            if (answer.is_digg > 0) {
                answer.digg_count++;
            } else {
                answer.digg_count--;
            }

            actionView.setSelectedState(answer.is_digg > 0, true);
            actionView.setText(ArticleUtils.formatCount(answer.digg_count));
            // The second argument is 1 minus the new state. It is 0 when a digg was just added and
            // 1 when one was removed.
            WendaApi.diggAnswer(answer.ansid, 1 - answer.is_digg, "", qid, new DefaultApiCallback());

            if (answer.is_digg > 0) {
                // The first argument is 0 for a new digg and 1 for a cancel. The third argument is
                // 2 in both cases.
                EventBus.getDefault().post(new AnswerDiggBuryEvent(0, answer.ansid, 2));
                AnswerEventReporter.reportDigg(answer.ansid, gdExtJson);
            } else {
                EventBus.getDefault().post(new AnswerDiggBuryEvent(1, answer.ansid, 2));
                AnswerEventReporter.reportCancelDigg(answer.ansid, gdExtJson);
            }
        }
    }
}

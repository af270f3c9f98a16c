/*
 * Builds four equal-width text buttons in code and sends their taps through one shared listener to
 * a ClickCallback set from outside. The listener tells the buttons apart by identity, so each tap
 * reaches exactly one callback method. Taps that come before setClickCallback are ignored.
 * setQuestion and setFavIconSelected change only the selected state of the follow button.
 */
package com.ss.android.wenda.list.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.article.pagenewark.R;
import com.ss.android.wenda.model.Question;

/**
 * The bottom bar of a question page: follow the question, share it, answer it, ask a new one.
 */
public class AnswerListToolbar extends LinearLayout {

    public interface ClickCallback {
        /** The follow button was tapped. */
        void onBottomBarShow();

        void onShareClick();

        void onAnswerClick();

        void onAskClick();
    }

    private final TextView favView;
    private final TextView shareView;
    private final TextView answerView;
    private final TextView askView;
    private ClickCallback callback;

    public AnswerListToolbar(Context context) {
        this(context, null);
    }

    public AnswerListToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerListToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The order here is the on-screen order from left to right, because addButton appends each
        // button in turn.
        favView = addButton(context, R.string.if_tab_follow);
        shareView = addButton(context, R.string.if_share);
        answerView = addButton(context, R.string.if_write_answer);
        askView = addButton(context, R.string.anonymously_ask_text);
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback is allowed: taps are then swallowed rather than passed on.
                if (callback == null) {
                    return;
                }
                if (v == favView) {
                    callback.onBottomBarShow();
                } else if (v == shareView) {
                    callback.onShareClick();
                } else if (v == answerView) {
                    callback.onAnswerClick();
                } else if (v == askView) {
                    callback.onAskClick();
                }
            }
        };
        favView.setOnClickListener(listener);
        shareView.setOnClickListener(listener);
        answerView.setOnClickListener(listener);
        askView.setOnClickListener(listener);
    }

    private TextView addButton(Context context, int textRes) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(textRes);
        // Each button gets width WRAP_CONTENT with weight 1, so the row's spare width is shared
        // evenly among the four.
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
        return view;
    }

    public void setClickCallback(ClickCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the follow state of the question.
     */
    public void setQuestion(Question question) {
        // A null question, or an is_follow of 0 or below, shows the follow button unselected.
        setFavIconSelected(question != null && question.is_follow > 0);
    }

    public void setFavIconSelected(boolean selected) {
        favView.setSelected(selected);
    }
}

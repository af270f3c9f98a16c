/*
 * Base view holder for question-and-answer cards in the feed. The constructor looks up the shared
 * views once. bind fills the title, source, answer count and divider from the cell's FeedBuzzQA,
 * wires the clicks, then hands the same model to bindQa so each subclass can fill its own image
 * area. A tap on the card reports the click event, marks the question as clicked, opens its schema
 * URL and greys the title at once; the stored flag makes later binds start greyed too.
 */
package com.ss.android.wenda.feedcard;

import android.content.Context;
import android.view.View;

import com.facebook.ads.R;
import com.ss.android.application.app.schema.AdsAppBaseActivity;
import com.ss.android.application.article.feed.ArticleListAdapter.CellActionListener;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.view.feed.FeedTitleText;
import com.ss.android.framework.impression.Impression;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.wenda.model.FeedBuzzQA;

public abstract class BuzzQaViewHolder extends Impression {
    public static int TYPE_NO_IMAGE = 0;
    public static int TYPE_LARGE_IMAGE = 1;
    public static int TYPE_MULTI_IMAGE = 2;

    public static int MODE_DEFAULT = 0;
    public static int MODE_ALT = 1;

    protected CellActionListener feedCallback;
    protected Context context;

    private View itemView;

    protected FeedTitleText titleText;
    private SSTextView sourceText;
    private SSTextView answerCountText;
    private IconFontImageView popIcon;
    private View dividerView;

    /**
     * itemView must hold the title, source, answer count, pop icon and divider views, since bind
     * uses each of them without a null check.
     */
    public BuzzQaViewHolder(View itemView, final CellActionListener feedCallback) {
        this.feedCallback = feedCallback;
        context = itemView.getContext();
        this.itemView = itemView;

        titleText = (FeedTitleText) this.itemView.findViewById(R.id.title);
        sourceText = (SSTextView) this.itemView.findViewById(com.ss.android.ad.mopub.R.id.source);
        answerCountText = (SSTextView) this.itemView.findViewById(com.ss.android.article.pagenewark.R.id.answer_count);
        popIcon = (IconFontImageView) this.itemView.findViewById(com.ss.android.article.pagenewark.R.id.popicon);
        dividerView = this.itemView.findViewById(com.ss.android.article.pagenewark.R.id.divider);
    }

    public void bind(final CellRef cell) {
        final FeedBuzzQA qa = cell.feedBuzzQa;
        // The colour comes from the model's clicked flag rather than from the view, so a recycled
        // holder shows the right state for each cell.
        titleText.setTextColor(qa.mHasClicked ? context.getResources().getColor(com.ss.android.article.pagenewark.R.color.c3) : context.getResources().getColor(com.ss.android.article.pagenewark.R.color.feed_item_title));
        titleText.setText(qa.question.title);
        sourceText.setText(qa.source);

        // Both answer kinds are summed to pick the text: 0 or less gives the no-answer string, 1
        // the singular format, and for example 2 + 3 = 5 the plural format with 5.
        int answerCount = qa.question.nice_ans_count + qa.question.normal_ans_count;
        if(answerCount <= 0){
            answerCountText.setText(com.ss.android.article.pagenewark.R.string.no_answer_text);
        }else if (answerCount == 1) {
            answerCountText.setText(context.getString(com.ss.android.article.pagenewark.R.string.answer_number, answerCount));
        } else {
            answerCountText.setText(context.getString(com.ss.android.article.pagenewark.R.string.answer_numbers, answerCount));
        }
        popIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the feed callback with this cell, the icon view and the BuzzQA cell
                // type; the last argument is null.
                feedCallback.onCellStatClick(cell, popIcon, CellRef.TYPE_BUZZQA, null);
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click statistics from the log-extra JSON before the page is opened.
                SchemaOpener.openSchema(context, qa.wenda_log_extra);
                qa.mHasClicked = true;
                AdsAppBaseActivity.openUrl(context, qa.schema);
                titleText.setTextColor(context.getResources().getColor(com.ss.android.article.pagenewark.R.color.c3));
            }
        });

        // cell.hidden hides only the divider; the rest of the card stays visible.
        dividerView.setVisibility(cell.hidden ? View.GONE : View.VISIBLE);

        // Runs last, so subclasses see the shared views already filled.
        bindQa(qa);
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * Subclass hook for the image part of the card, called once per bind.
     */
    public abstract void bindQa(FeedBuzzQA qa);
}

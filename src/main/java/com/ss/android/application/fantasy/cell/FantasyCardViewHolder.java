/*
 * Impression tracker that also holds a fantasy card's views. bindView attaches it to an inflated
 * card, binds the annotated fields, and routes clicks on the card and its button to one listener
 * that logs a click event.
 */
package com.ss.android.application.fantasy.cell;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.fantasy.FantasyHelper;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.impression.Impression;
import com.ss.android.uilib.base.SSImageView;

public class FantasyCardViewHolder extends Impression
        implements ArticleListAdapter.Resumable, ArticleListAdapter.RecyclableHolder {
    @BindView(R.id.fantasy_card_image)
    SSImageView image;

    @BindView(R.id.fantasy_card_time)
    TextView time;

    @BindView(R.id.fantasy_card_title)
    TextView title;

    @BindView(R.id.fantasy_card_text)
    TextView text;

    @BindView(R.id.fantasy_card_btn)
    Button button;

    /**
     * Root of the bound card, set by bindView.
     */
    View itemView;

    private Context context;

    public FantasyCardViewHolder(Context context) {
        this.context = context;
    }

    public void bindView(View v) {
        itemView = v;
        ButterKnife.bind(this, v);
        // The card and its button share one listener, so a click on either logs the same event.
        itemView.setOnClickListener(clickListener);
        // No view binding is generated for this holder, so ButterKnife leaves the fields null.
        v.findViewById(R.id.fantasy_card_btn).setOnClickListener(clickListener);
    }

    public void bindItem(CellRef item, int position) {

    }

    @Override
    public void recycle() {
    }

    @Override
    public void unbind() {

    }

    @Override
    public void resume() {

    }

    /**
     * Field initializers run before the constructor body, so this is set before bindView can use
     * it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logged with the ad flag false and the context passed at construction.
            FantasyHelper.logEvent(context, "click_cell", false);
        }
    };

}

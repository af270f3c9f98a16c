/*
 * Binds a text-only feed card: the cell's brief, or its title when the brief is not a valid
 * string, plus dig, comment and either share or bury actions. A cell with neither string is
 * collapsed to zero height rather than shown empty. Its height is put back when the same recycled
 * holder later gets a cell with text, so the saved height and the collapsed flag carry state from
 * one bind to the next.
 */
package com.ss.android.application.article.feed.item;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.article.feed.ArticleItemViewHolder;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.article.pagenewark.R;
import com.ss.android.network.utils.ConnectivityMonitor;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.TimeFormatter;
import com.ss.android.utils.kit.string.StringUtils;

public class PureTextCard extends ArticleItemViewHolder {
    // Views this card finds in its own layout.
    private TextView pureTextView;
    // Root height saved before a collapse, restored when a valid cell is bound again.
    private int expandedHeight;
    /**
     * True while the root is collapsed; it keeps a second collapse from saving 0 over the real
     * height.
     */
    private boolean collapsed;
    public PureTextCard(ViewGroup parent, ArticleListAdapter adapter, Context applicationContext, ConnectivityMonitor connectivityMonitor, ArticleListAdapter.CellActionListener listener, ActionSender sender, int styleId, TimeFormatter timeFormatter, int paddingOne, int paddingTwo, int paddingThree, int paddingFour) {

        super(parent, adapter, applicationContext, connectivityMonitor, listener, sender, styleId, timeFormatter, paddingOne, paddingTwo, paddingThree, paddingFour);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feed_item_article_pure_text_new;
    }

    @Override
    protected int getVideoLayoutResId() {
        return R.layout.feed_item_article_pure_text;
    }

    @Override
    public void bindFunctionDirect() {
        inflateVideoInfoLayout();

        ViewUtils.setVisibility(gifSectionView, View.VISIBLE);
        if (pureTextView == null) {
            pureTextView = (TextView) rootView.findViewById(R.id.pure_text);
        }
        // The brief wins over the title, and either is trimmed before display. Example: brief "
        // Hi " with title "T" shows "Hi"; an invalid brief with title " T " shows "T".
        if (pureTextView != null && (StringUtils.isValideString(article.article.mBrief) ||
                StringUtils.isValideString(article.article.mTitle))) {
            pureTextView.setText(StringUtils.isValideString(article.article.mBrief) ? article.article.mBrief.trim() : article.article.mTitle.trim());
            // The height is restored only after a collapse; a holder never collapsed keeps the
            // height its layout gave it.
            if (collapsed) {
                ViewGroup.LayoutParams expandParams = rootView.getLayoutParams();
                if (expandParams != null) {
                    expandParams.height = expandedHeight;
                    rootView.setLayoutParams(expandParams);
                }
                collapsed = false;
            }

            // On first launch the settings icon is shown with likeClickListener and the share
            // count is displayed. Otherwise the icon is hidden and the bury action shows its count
            // and the user's bury state in its place.
            if (BaseApplication.isFirstLaunch) {
                ViewUtils.setVisibility(videoSettingIcon, View.VISIBLE);
                videoSettingIcon.setOnClickListener(likeClickListener);
                videoShareCountText.setVisibility(View.VISIBLE);
                bindTimeAndToolbar(null, videoShareCountText, feedArticle.mShareCount);
            } else {
                ViewUtils.setVisibility(videoSettingIcon, View.GONE);
                bindActionCount(gifBuryAction, feedArticle.mBuryCount);
                gifBuryAction.setSelectedState(feedArticle.mUserBury, false);
                gifBuryAction.setOnClickListener(actionClickListener);
                videoShareCountText.setVisibility(View.GONE);
            }

            // Dig count and state and the comment count are bound in both cases.
            bindActionCount(videoDigAction, feedArticle.mDiggCount);
            videoDigAction.setSelectedState(feedArticle.mUserDigg, false);
            bindActionCount(videoCommentAction, feedArticle.mCommentCount);

            shareWrapperView.setOnClickListener(moreMenuListener);
            videoDigAction.setOnClickListener(actionClickListener);
            videoCommentAction.setOnClickListener(CommentListener);
        } else {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) rootView.getLayoutParams();
            if (params != null) {
                // The height is saved only on the first collapse. With a height of 100, two empty
                // binds in a row leave expandedHeight at 100 rather than 0.
                if (!collapsed) {
                    expandedHeight = params.height;
                    collapsed = true;
                }
                params.height = 0;
                rootView.setLayoutParams(params);
            }
        }
    }
}

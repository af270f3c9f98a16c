/*
 * Hosts one ArticleFeedFragment showing the feed of a category passed in the launching intent,
 * titled from the intent or from CategoryManager. initViews reads the extras, picks the title,
 * then installs the fragment. The stored channel_detail_source later feeds the statistics events
 * built by the StatisticsSource methods.
 */
package com.ss.android.application.article.feed;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.utils.kit.string.StringUtils;

public class CategoryActivity extends AbsSlideBackActivity implements StatisticsSource {
    private CategoryManager categoryManager;
    private ArticleFeedFragment contentFragment;
    private String channelDetailSource;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_category;
    }

    @Override
    protected void initViews() {
        super.initViews();
        categoryManager = CategoryManager.getInstance(this);

        // Defaults used when the intent has no extras: cid falls back to "0" below and the title
        // to an empty name.
        String cid = null;
        String name = "";
        String source = null;
        Bundle args = getIntent().getExtras();
        if (args != null) {
            cid = args.getString("category");
            source = args.getString("channel_name");
            channelDetailSource = args.getString("channel_detail_source");
        }
        // A missing or empty category becomes "0" with no name lookup. Otherwise the name comes
        // from CategoryManager.getItem(cid, 0), or "" when the category is unknown.
        if (StringUtils.isEmpty(cid)) {
            cid = "0";
        } else {
            CategoryItem item = categoryManager.getItem(cid, 0);
            name = (item != null ? item.name : "");
        }
        // An explicit channel_name wins over the looked-up category name as the title.
        if (!StringUtils.isEmpty(source)) {
            setTitle(source);
        } else {
            setTitle(name);
        }

        contentFragment = new ArticleFeedFragment();
        // The provider reports view type 0 and the fixed title "General", whatever category is
        // shown.
        contentFragment.setChannelProvider(new FeedItemInfo() {
            @Override
            public int getViewType() {
                return 0;
            }

            @Override
            public String getTitle() {
                return "General";
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("category", cid);
        contentFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(com.ss.android.media.R.id.fragment_container, contentFragment);
        // commitAllowingStateLoss lets the transaction run even after the activity state was
        // saved, where commit would throw; the change may then be lost on state restore.
        transaction.commitAllowingStateLoss();

    }

    @Override
    public void onListRefresh() {

    }

    @Override
    public void onCommentAdded(CommentItem commentItem) {
    }

    @Override
    public ObservableEvent getSourceParam() {
        ArticleEvents.VideoOverEventEmpty videoOverEventEmpty = new ArticleEvents.VideoOverEventEmpty();
        videoOverEventEmpty.combineJsonObject(channelDetailSource);
        return videoOverEventEmpty;
    }

    @Override
    public ObservableEvent getStatisticEvent(boolean isOver) {
        if (isOver) {
            ArticleEvents.VideoPlayEventEmpty videoPlayEventEmpty = new ArticleEvents.VideoPlayEventEmpty();
            videoPlayEventEmpty.mView = "Channel Detail";
            return videoPlayEventEmpty;
        } else {
            ArticleEvents.VideoOverEventEmpty videoOverEventEmpty = new ArticleEvents.VideoOverEventEmpty();
            videoOverEventEmpty.mSource = "Channel Detail";
            return videoOverEventEmpty;
        }
    }
}

package com.ss.android.application.article.detail.newdetail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.ArticleCardHolder;
import com.ss.android.application.article.detail.ArticleDetailData;
import com.ss.android.application.article.detail.ArticleDetailExtras;
import com.ss.android.application.article.detail.ArticleInfoHolder;
import com.ss.android.application.article.detail.DetailNavigator;
import com.ss.android.application.article.detail.DetailPageCallback;
import com.ss.android.application.article.detail.ScrollWebView;
import com.ss.android.application.article.detail.fragment.DetailViewPagerFragment;

/**
 * The page of a text article: the cached content of the article when the host has it, else its
 * web address, in a web view. The host hears when the page starts and finishes loading.
 */
public class ArticleDetailFragment extends AbsDetailFragment {
    private static final int[] TEXT_ZOOMS = {100, 115, 130, 85};

    private ScrollWebView webView;
    private ArticleInfoHolder infoHolder;
    private TextView swipeHintView;
    private DetailViewPagerFragment pagerFragment;
    private int textZoomIndex;
    private boolean swipeHintVisible;

    public static ArticleDetailFragment newInstance(int position) {
        ArticleDetailFragment fragment = new ArticleDetailFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The pager this page sits in, when it is one of several.
     */
    public void setPagerFragment(DetailViewPagerFragment pagerFragment) {
        this.pagerFragment = pagerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        webView = new ScrollWebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                DetailPageCallback callback = getPageCallback();
                if (callback != null) {
                    callback.setLoading(true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                DetailPageCallback callback = getPageCallback();
                if (callback != null && isAdded()) {
                    callback.setLoading(false);
                    // Tells the host that the page is finished, which turns sharing on.
                    callback.onLoadMore();
                }
            }
        });
        // the article, then its counts and related news (ArticleInfoHolder) under it
        ScrollView scroll = new ScrollView(getContext());
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View infoView = inflater.inflate(com.ss.android.article.pagenewark.R.layout.article_info_holder, column, false);
        column.addView(infoView);
        scroll.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int imageWidth = (int) com.ss.android.uilib.util.ViewUtils.dp2px(getContext(), 108);
        int imageHeight = (int) com.ss.android.uilib.util.ViewUtils.dp2px(getContext(), 72);
        infoHolder = new ArticleInfoHolder(getActivity(), getConnectivityMonitor(), inflater, infoView, infoView,
                imageWidth, imageHeight, imageWidth, 0, 0, false, false);
        swipeHintView = new TextView(getContext());
        swipeHintView.setText("\u2190");
        swipeHintView.setGravity(Gravity.CENTER);
        swipeHintView.setVisibility(swipeHintVisible ? View.VISIBLE : View.GONE);
        root.addView(swipeHintView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadArticle();
        askInfoWhenSeen();
    }


    /**
     * The info of the page a person sees: the article takes the server's counts and the reader's
     * digg and favourite; the related news show under it, and in the pager the first new one waits
     * to the side as the next page; the host hears that the comment counts are known.
     */
    @Override
    protected void onDetailLoaded(ArticleDetailData data, boolean succ) {
        super.onDetailLoaded(data, succ);
        Article article = getArticle();
        if (!succ || data == null || infoHolder == null || article == null || !isAdded()) {
            return;
        }
        if (data.diggCount >= 0) {
            article.mDiggCount = data.diggCount;
        }
        if (data.commentCount >= 0) {
            article.mCommentCount = data.commentCount;
        }
        article.mUserDigg = data.userDigg;
        article.mUserRepin = data.userRepin;
        if (!TextUtils.isEmpty(data.shareUrl)) {
            article.mShareUrl = data.shareUrl;
        }
        infoHolder.bindArticle(article);
        infoHolder.bindInfo(data, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRelated(v);
            }
        }, null, this, pagerFragment);
        DetailPageCallback callback = getPageCallback();
        // the host's bars show the article of the page a person sees, not of the one that waits to the side
        if (callback != null && getUserVisibleHint()) {
            callback.setArticle(article);
            callback.onRefresh();
        }
    }

    /**
     * The page that a person swipes to shows its own article's counts in the host's bars, and asks
     * its info if it has not yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getDetailData() != null && getPageCallback() != null) {
            getPageCallback().setArticle(getArticle());
        }
        askInfoWhenSeen();
    }

    /**
     * A related card opens its article the way an app link opens one, by its ids.
     */
    private void openRelated(View card) {
        if (!(card.getTag() instanceof ArticleCardHolder) || getContext() == null) {
            return;
        }
        Article related = ((ArticleCardHolder) card.getTag()).article;
        if (related == null) {
            return;
        }
        Intent intent = DetailNavigator.getInstance().newDetailIntent(getContext());
        intent.putExtra("view_single_id", true);
        intent.putExtra("group_id", related.mGroupId);
        intent.putExtra("item_id", related.mItemId);
        intent.putExtra("aggr_type", related.mAggrType);
        intent.putExtra("detail_type", related.mDetailType);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    /**
     * The cached content when there is some, else the address of the article.
     */
    private void loadArticle() {
        Article article = getArticle();
        if (webView == null || article == null) {
            return;
        }
        ArticleDetailExtras extras = getGalleryData();
        String baseUrl = !TextUtils.isEmpty(article.mArticleUrl) ? article.mArticleUrl : article.mDisplayUrl;
        if (extras != null && !TextUtils.isEmpty(extras.content)) {
            webView.loadDataWithBaseURL(baseUrl, extras.content, "text/html", "utf-8", null);
        } else if (!TextUtils.isEmpty(baseUrl)) {
            webView.loadUrl(baseUrl);
        }
    }

    /**
     * Shows or hides the hint that a related article waits to the side.
     */
    public void setSwipeHintVisible(boolean visible) {
        swipeHintVisible = visible && pagerFragment != null;
        if (swipeHintView != null) {
            swipeHintView.setVisibility(swipeHintVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Steps the text through 100, 115, 130 and 85 per cent.
     */
    @Override
    public void onTextSizeClick() {
        if (webView != null) {
            textZoomIndex = (textZoomIndex + 1) % TEXT_ZOOMS.length;
            webView.getSettings().setTextZoom(TEXT_ZOOMS[textZoomIndex]);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadArticle();
    }

    @Override
    public boolean handleBackPressed() {
        if (super.handleBackPressed()) {
            return true;
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}

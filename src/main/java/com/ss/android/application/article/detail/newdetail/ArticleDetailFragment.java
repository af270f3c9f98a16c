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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.ArticleDetailExtras;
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
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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

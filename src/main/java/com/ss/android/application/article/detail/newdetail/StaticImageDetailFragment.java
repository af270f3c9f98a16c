/*
 * Shows an image article in a zoomable view on black, with the title laid across the bottom.
 * bindArticle runs once the view exists and again on each refresh. It sets the title, marks the
 * host as loading, and asks the image loader for the large image. Success ends loading and calls
 * onLoadMore; failure only ends loading.
 */
package com.ss.android.application.article.detail.newdetail;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.image.ImageUrls;
import com.ss.android.application.app.image.ImageViewTouch;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.DetailPageCallback;

/**
 * The page of an image article: its large image, which the reader can zoom, over the title.
 */
public class StaticImageDetailFragment extends AbsDetailFragment {
    private ImageViewTouch imageView;
    private TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        root.setBackgroundColor(Color.BLACK);
        imageView = new ImageViewTouch(getContext());
        imageView.setFitToScreen(true);
        // titleView is assigned before the root is returned, so it is set by the time a tap can
        // arrive.
        imageView.setMyOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap shows or hides the title.
                titleView.setVisibility(titleView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleView = new TextView(getContext());
        titleView.setTextColor(Color.WHITE);
        // Added after the image, so the FrameLayout draws the title on top of it.
        root.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindArticle();
    }

    protected void bindArticle() {
        final Article article = getArticle();
        // Skips the call when onRefresh arrives before the view is built, or when there is no host
        // callback or article yet; a later refresh binds it.
        if (imageView == null || article == null) {
            return;
        }
        titleView.setText(article.mTitle);
        final DetailPageCallback callback = getPageCallback();
        if (callback != null) {
            callback.setLoading(true);
        }
        ImageLoader.load(getContext(), ImageUrls.fromImageInfo(article.mLargeImage), imageView, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onSuccess(int width, int height) {
                // isAdded keeps a page that left its activity from changing the host's bars.
                if (callback != null && isAdded()) {
                    callback.setLoading(false);
                    // Same call the article page makes when its web page finishes.
                    callback.onLoadMore();
                }
            }

            @Override
            public void onFailed() {
                if (callback != null && isAdded()) {
                    // A failed image ends loading but never calls onLoadMore.
                    callback.setLoading(false);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Picks up whatever article the host now holds at this position.
        bindArticle();
    }
}
